/*
 * Pages fragments for a ViewPager with blank tab titles. The titles array only sets the page
 * count, and every position gets a new MixFeedFragment.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.MixFeedFragment;

public final class BlankTitleOnePagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public BlankTitleOnePagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // Position 0 and the default branch both build a MixFeedFragment, so any count yields
        // identical pages.
        switch (position) {

            case 0: {
                return new MixFeedFragment();
            }
            default:
                return new MixFeedFragment();
        }
    }
}
