/*
 * Pairs a grid fragment at page 0 with a top-chart fragment at page 1 for a ViewPager. The page
 * count comes from the titles array, and each title is shown uppercased in the tab strip.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.GridFragment;
import com.mad.tihh.mixtapes.fragments.TopChartFragment;

import java.util.Locale;

public final class UpperTitleGridChartPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        // The default locale decides the casing rules.
        return titles[position].toUpperCase(Locale.getDefault());
    }

    public UpperTitleGridChartPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // Each call builds a new fragment, and index 2 or above falls back to GridFragment.
        switch (position) {

            case 0:{
                return new GridFragment();
            }
            case 1:{
                return new TopChartFragment();
            }
            default:
                return new GridFragment();
        }
    }
}
