package com.mad.tihh.mixtapes.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.TracksPagerAdapter;

/**
 * Search screen: a query field, one tab per TracksPagerAdapter page title and the adapter's
 * results fragment. Every page of the adapter is the same fragment, so it is shown once and the
 * selected tab only picks the search mode. Each submitted query gets a new adapter, and with it a
 * fragment whose loaders hold no earlier query. Player screens close this screen by broadcasting
 * its class name.
 */
public class SearchActivity extends PlayerBaseActivity {

    /** Search mode of each page, in the order of R.array.titles_search: artist, track, keyword. */
    private static final int[] SEARCH_MODES = {400, 402, 401};

    protected TracksPagerAdapter pagerAdapter;
    protected EditText searchInput;
    protected TabLayout searchTabs;
    private String query;

    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        searchInput = (EditText) findViewById(R.id.search_input);
        searchTabs = (TabLayout) findViewById(R.id.search_tabs);

        showResultsFragment();
        for (int i = 0; i < pagerAdapter.getCount(); i++) {
            searchTabs.addTab(searchTabs.newTab().setText(pagerAdapter.getPageTitle(i)));
        }
        searchTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (query != null) {
                    search();
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });

        searchInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (actionId != EditorInfo.IME_ACTION_SEARCH) {
                    return false;
                }
                query = view.getText().toString().trim();
                showResultsFragment();
                search();
                return true;
            }
        });

        registerReceiver(closeReceiver, new IntentFilter(SearchActivity.class.getName()));
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(closeReceiver);
        super.onDestroy();
    }

    private void showResultsFragment() {
        pagerAdapter = new TracksPagerAdapter(getSupportFragmentManager(),
                getResources().getStringArray(R.array.titles_search));
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_results, pagerAdapter.getItem(0)).commitNow();
    }

    private void search() {
        pagerAdapter.filterSongs(query, SEARCH_MODES[searchTabs.getSelectedTabPosition()]);
    }
}
