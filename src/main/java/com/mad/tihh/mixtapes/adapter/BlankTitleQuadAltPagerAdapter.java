/*
 * Feeds a ViewPager four fragment types in a fixed order: artists, most played, mixtapes, then
 * downloads. Every tab title is empty. The length of the titles array decides how many pages
 * exist, and its strings are never read.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.fragments.ArtistsFragment;
import com.mad.tihh.mixtapes.fragments.DownloadsFragment;
import com.mad.tihh.mixtapes.fragments.MixtapesFragment;
import com.mad.tihh.mixtapes.fragments.MostPlayedFragment;

public final class BlankTitleQuadAltPagerAdapter extends FragmentStatePagerAdapter {

    private String[] titles;

    @Override
    public CharSequence getPageTitle(int position) {
        return "";
    }

    public BlankTitleQuadAltPagerAdapter(FragmentManager fm, String[] titles) {
        super(fm);
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.length;
    }

    @Override
    public Fragment getItem(int position) {

        // Positions past 3 fall to the default and repeat MostPlayedFragment; for example, a
        // five-entry titles array gives a most played page at position 4.
        switch (position) {

            case 0:{
                return new ArtistsFragment();
            }
            case 1:{
                return new MostPlayedFragment();
            }
            case 2:{
                return new MixtapesFragment();
            }
            case 3:{
                return new DownloadsFragment();
            }
            default:
                return new MostPlayedFragment();
        }
    }
}
