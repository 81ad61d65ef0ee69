/*
 * Holds a list of MusicPlayerFeed items for the disk cache. The constructor and setFeed store a
 * copy of the given list, and getFeed returns that stored list itself, or null if no list was ever
 * set.
 */
package com.mad.tihh.mixtapes.model;

import java.util.ArrayList;

/**
 * Cached feed for disk cache.
 */
public class DiskCachedFeed {
    private ArrayList<MusicPlayerFeed> mCachedFeed;

    public DiskCachedFeed(ArrayList<MusicPlayerFeed> feed) {
        mCachedFeed = new ArrayList<>(feed);
    }

    public DiskCachedFeed() {
    }

    public void setFeed(ArrayList<MusicPlayerFeed> feed) {
        mCachedFeed = new ArrayList<>(feed);
    }

    public ArrayList<MusicPlayerFeed> getFeed() {
        return mCachedFeed;
    }

}
