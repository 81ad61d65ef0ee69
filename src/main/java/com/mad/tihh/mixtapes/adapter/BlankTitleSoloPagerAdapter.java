package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.ac;
import android.support.v4.app.ak;

import com.mad.tihh.mixtapes.fragments.ClearableFeedFragment;

/**
 * Every page is a new ClearableFeedFragment with an empty title; titles only sets the page count.
 */
public final class BlankTitleSoloPagerAdapter extends ak {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public BlankTitleSoloPagerAdapter(ac fm, String[] titles) {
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
