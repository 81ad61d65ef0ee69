/*
 * Pages through a feed with two loader ids. Id 76576 loads the current pageNumber and replaces the
 * list. Id 86576 is started by scrollListToStart, advances pageNumber and appends its result. Both
 * share one args bundle whose "loader_type" value chooses the branch in onCreateLoader.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.os.Bundle;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedLoader;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class PagedFeedFragment extends MixtapeListFragment {

    /**
     * One bundle shared by both loader ids. Each restart overwrites "loader_type" before use,
     * since the bundle keeps the previous value.
     */
    private Bundle loaderArgs;

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // The fragment starts in the refreshing state.
        isRefreshing = true;
        loaderArgs = new Bundle();

        selectedIndex = 76576;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        // Only the "76576" cache key is cleared before isEmpty is set and the first page reloads.
        App.clearDiskCache(String.valueOf(76576));
        App.clearMemoryCache(String.valueOf(76576));
        isEmpty = true;
        onListReady();
    }

    @Override
    protected final void onListReady() {
        loaderArgs.putInt("loader_type", 0);
        getLoaderManager().restartLoader(76576, loaderArgs, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        MixtapeFeedLoader loader;
        // Type 0 keeps pageNumber. Type 1 or any other value increments it first, so from page 3
        // the append loader asks for page 4 and the field stays at 4.
        switch (args.getInt("loader_type")) {
            case 0:
                loader = new MixtapeFeedLoader(getActivity(), 76576, pageNumber, isEmpty);
                break;
            case 1:
            default:
                loader = new MixtapeFeedLoader(getActivity(), 86576, ++pageNumber, isEmpty);
                break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> data) {
        // Results are routed on loader.getId(). 76576 replaces the list, and 86576 appends to it.
        switch (loader.getId()) {
            case 76576:
                showMixtapes(data);
                break;
            case 86576:
                appendMixtapes(data);
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected final void scrollListToStart() {
        // Type 1 routes onCreateLoader to the incrementing branch; onListReady puts 0 back for the
        // next full reload.
        loaderArgs.putInt("loader_type", 1);
        getLoaderManager().restartLoader(86576, loaderArgs, this);
    }
}
