/*
 * Supplies a view pager with a new PagedFeedFragment for each page requested. The number of pages
 * is the length of the tab-name array given to the constructor. Page titles are always blank, so
 * the names only decide how many pages exist.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.PagedFeedFragment;

public final class LibraryPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Only the array's length is read, in getCount. A null array makes getCount throw.
     */
    private String[] tabNames;

    public LibraryPagerAdapter(FragmentManager fm, String[] names) {
        super(fm);
        tabNames = names;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public final Fragment getItem(int pos) {
        // Both branches build a fresh PagedFeedFragment, so position 0 and every later position
        // get the same kind of page, each as its own instance.
        switch (pos) {
            case 0:
                final PagedFeedFragment pagedFeedFragment = new PagedFeedFragment();
                return pagedFeedFragment;
            default:
                final PagedFeedFragment defaultpagedFeedFragment = new PagedFeedFragment();
                return defaultpagedFeedFragment;
        }
    }

    @Override
    public final int getCount() {
        return tabNames.length;
    }
}
