/*
 * Shows one list from a FeaturedDjFeedLoader and passes every finished result to showMixtapes. The
 * loader runs under id 10000, while selectedIndex is 1000000. resetState sets isEmpty and reloads
 * without clearing any cache.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.feed.FeaturedDjFeedLoader;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class TopChartFragment extends MixtapeListFragment {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.selectedIndex = 1000000;
        this.hasFixedSize = true;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        this.isEmpty = true;
        onListReady();
    }

    @Override
    protected final void onListReady() {
        // The id and loaderArgs are not read by onCreateLoader, which builds the same loader every
        // time.
        getLoaderManager().restartLoader(10000, this.loaderArgs, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        return new FeaturedDjFeedLoader(getActivity());
    }

    @Override
    public final void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> list) {
        showMixtapes(list);
    }

    @Override
    public final void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }
}
