/*
 * Shows mainstream singles in the shared pager screen, reusing LibraryPagerAdapter for its pages.
 */
package com.mad.tihh.mixtapes.fragments2;

import android.os.Bundle;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.LibraryPagerAdapter;

public final class MainstreamSinglesFragment extends BaseViewPagerFragment {
    public MainstreamSinglesFragment() {
        super();
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Called after onCreateView has set viewPager. The titles_mainstream_singles array feeds
        // the adapter, and 1 is the off-screen page limit.
        this.setupViewPager(new LibraryPagerAdapter(this.getChildFragmentManager(), this.getResources().getStringArray(R.array.titles_mainstream_singles)), 1);
    }
}
