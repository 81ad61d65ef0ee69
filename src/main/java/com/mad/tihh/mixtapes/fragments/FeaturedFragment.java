/*
 * Loads a scraped feed in two stages, with one MixtapeFeedScraper per request. The initial load
 * runs under loader id 40000 and later pages under id 600000. The "loader_type" value in the args
 * Bundle picks the scraper in onCreateLoader, and the finished loader's id picks showMixtapes or
 * appendMixtapes. resetState clears the "40000" caches and sets isEmpty before it restarts the
 * initial load.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class FeaturedFragment extends MixtapeListFragment {
    private Bundle args;

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This one Bundle is shared by onListReady and scrollListToStart. Each of them writes
        // loader_type before it restarts a loader.
        this.args = new Bundle();
        this.selectedIndex = 40000;
        this.hasFixedSize = true;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        App.clearDiskCache("40000");
        App.clearMemoryCache("40000");
        // isEmpty must be set before onListReady, because onCreateLoader reads it when it builds
        // the scraper.
        this.isEmpty = true;
        this.args.putInt("loader_type", 0);
        onListReady();
    }

    @Override
    protected final void onListReady() {
        this.args.putInt("loader_type", 0);
        this.getLoaderManager().restartLoader(40000, this.args, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        MixtapeFeedScraper loader;
        switch (args.getInt("loader_type")) {
            default: {
                // The paging scraper raises scrollOffset before passing it. From 0, successive
                // follow-on loads pass 1, 2, 3.
                loader = new MixtapeFeedScraper(getActivity(), 600000, ++scrollOffset, isEmpty);
                break;
            }
            case 0: {
                loader = new MixtapeFeedScraper(getActivity(), 40000, scrollOffset, isEmpty);
                break;
            }
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> list) {
        // Routed by loader.getId(). Results from any other id are dropped.
        switch (loader.getId()) {
            default: {
                break;
            }
            case 40000: {
                showMixtapes(list);
                break;
            }
            case 600000: {
                appendMixtapes(list);
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected final void scrollListToStart() {
        // loader_type 1 makes onCreateLoader build the paging scraper under id 600000.
        this.args.putInt("loader_type", 1);
        this.getLoaderManager().restartLoader(600000, this.args, this);
    }
}
