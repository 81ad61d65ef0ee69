/*
 * Supplies a ViewPager with featured, popular, recent and trending fragments at positions 0 to 3,
 * with every tab title blank. getCount reports the length of the titles array, so that array needs
 * four entries for all four pages to appear.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.FeaturedFragment;
import com.mad.tihh.mixtapes.fragments.PopularFragment;
import com.mad.tihh.mixtapes.fragments.RecentFragment;
import com.mad.tihh.mixtapes.fragments.TrendingFragment;

public final class BlankTitleQuadPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public BlankTitleQuadPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // A new fragment is built on each call. Any position beyond 3 falls back to
        // PopularFragment, so a five-entry titles array shows popular twice.
        switch (position) {

            case 0: {
                return new FeaturedFragment();
            }
            case 1: {
                return new PopularFragment();
            }
            case 2: {
                return new RecentFragment();
            }
            case 3: {
                return new TrendingFragment();
            }
            default:
                return new PopularFragment();
        }
    }
}
