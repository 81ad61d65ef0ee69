/*
 * Behaves like DownloadsFragment2 with the same dialog, delete and empty state, overriding only
 * loader creation with the same scraper call for id 200000.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.os.Bundle;

import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;

public final class RecentDownloadsFragment extends DownloadsFragment2 {

    @Override
    public final Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        return new MixtapeFeedScraper(getActivity(), 200000);
    }

}
