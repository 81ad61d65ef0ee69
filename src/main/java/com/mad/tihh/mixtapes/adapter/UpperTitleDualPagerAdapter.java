/*
 * Drives a two-tab ViewPager: position 0 builds a MixtapesFragment and position 1 a
 * RecentFragment. Tab labels are taken from titles and uppercased.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.MixtapesFragment;
import com.mad.tihh.mixtapes.fragments.RecentFragment;

import java.util.Locale;

public final class UpperTitleDualPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        // Casing follows Locale.getDefault(), so the label can differ from one locale to another.
        return titles[position].toUpperCase(Locale.getDefault());
    }

    public UpperTitleDualPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions from 2 up land in the default, so a three-entry titles array makes the third
        // page a second MixtapesFragment.
        switch (position) {

            case 0: {
                return new MixtapesFragment();
            }
            case 1: {
                return new RecentFragment();
            }
            default:
                return new MixtapesFragment();
        }
    }
}
