/*
 * Shows one feed on loader id 41000, which is also the selectedIndex and the cache key, and can
 * clear that feed and reload it. onListReady restarts the loader with loader_type 0,
 * onCreateLoader builds a MixtapeFeedScraper from that type, and onLoadFinished passes the list to
 * showMixtapes.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.os.Bundle;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;

public final class ClearableFeedFragment extends MixtapeListFragment {

    /**
     * Created once in onCreate and reused by every restart; the loader reads its "loader_type" key
     * in onCreateLoader.
     */
    private Bundle loaderArgs;

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loaderArgs = new Bundle();
        // The same number is the loader id in onListReady and the key for the cache calls in
        // resetState.
        selectedIndex = 41000;
        hasFixedSize = true;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        // Both caches are cleared under the key "41000" and isEmpty is set before the reload, so
        // the next scraper gets isEmpty true.
        App.clearDiskCache(String.valueOf(41000));
        App.clearMemoryCache(String.valueOf(41000));
        isEmpty = true;
        loaderArgs.putInt("loader_type", 0);
        onListReady();
    }

    @Override
    protected final void onListReady() {
        loaderArgs.putInt("loader_type", 0);
        getLoaderManager().restartLoader(41000, loaderArgs, this);
    }

    @Override
    public final Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> onCreateLoader(int id, Bundle bundle) {
        MixtapeFeedScraper loader;
        // Type 0 keeps the current pageNumber. Any other type advances it first, so page 1 becomes
        // page 2 before the scraper is built, and the field stays advanced.
        switch (bundle.getInt("loader_type")) {
            case 0:
                loader = new MixtapeFeedScraper(getActivity(), 41000, pageNumber, isEmpty);
                break;
            default:
                loader = new MixtapeFeedScraper(getActivity(), 41000, ++pageNumber, isEmpty);
                break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader, java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed> data) {
        // Results are shown only for id 41000; any other loader id is dropped.
        switch (loader.getId()) {
            case 41000:
                showMixtapes(data);
                break;
        }
    }

    @Override
    public final void onLoaderReset(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

}
