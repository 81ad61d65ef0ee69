/*
 * Supplies a view pager with a new PlaylistsFragment for each page requested. The number of pages
 * is the length of the tab-name array given to the constructor. Page titles are always blank, so
 * the names only decide how many pages exist.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.mad.tihh.mixtapes.playlists.PlaylistsFragment;

public final class PlaylistPagerAdapter extends FragmentStatePagerAdapter {

    /**
     * Only the array's length is read, in getCount. A null array makes getCount throw.
     */
    private String[] tabNames;

    public PlaylistPagerAdapter(FragmentManager fm, String[] names) {
        super(fm);
        tabNames = names;
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        return "";
    }

    @Override
    public final Fragment getItem(int pos) {
        // Both branches build a fresh PlaylistsFragment, so every position gets its own instance
        // of the same kind of page.
        switch (pos) {
            case 0:
                final PlaylistsFragment playlistFragment = new PlaylistsFragment();
                return playlistFragment;
            default:
                final PlaylistsFragment randomPlaylistFragment = new PlaylistsFragment();
                return randomPlaylistFragment;
        }

    }

    @Override
    public final int getCount() {
        return tabNames.length;
    }
}
