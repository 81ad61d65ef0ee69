/*
 * Backs a ViewPager in which each position, whatever its index, gets a new ClearableFeedFragment
 * with no title text. The number of pages equals the length of the titles array, and the strings
 * themselves go unused.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.ClearableFeedFragment;

public final class BlankTitleSoloPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public BlankTitleSoloPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        return new ClearableFeedFragment();
    }
}
