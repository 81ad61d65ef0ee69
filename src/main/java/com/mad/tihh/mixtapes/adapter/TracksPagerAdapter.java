/*
 * Every page of this pager is the same SearchResultsFragment, created together with the adapter,
 * and filterSongs passes queries straight to it. Page titles are the tab names upper-cased in the
 * default locale, and the page count is the number of names.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.SearchResultsFragment;

import java.util.Locale;

public final class TracksPagerAdapter extends FragmentStatePagerAdapter {

    private String[] tabNames;

    /**
     * Created eagerly so filterSongs can reach it before the pager has asked for any page.
     */
    private SearchResultsFragment songsFragment = new SearchResultsFragment();

    public TracksPagerAdapter(FragmentManager fm, String[] names) {
        super(fm);
        tabNames = names;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // For example, "songs" becomes "SONGS". The position must be within the tab-name array or
        // the lookup throws.
        return tabNames[position].toUpperCase(Locale.getDefault());
    }

    @Override
    public final Fragment getItem(int pos) {
        // Both branches return the single shared instance, so every position maps to the same
        // fragment object.
        switch (pos) {
            case 0:
                return songsFragment;
            default:
                return songsFragment;
        }
    }

    @Override
    public final int getCount() {
        return tabNames.length;
    }

    /**
     * Passes the query and mode unchanged to the shared fragment's search. The adapter does no
     * filtering of its own.
     */
    public final void filterSongs(final String query,
                                  final int mode) {
        songsFragment.search(query, mode);
    }
}
