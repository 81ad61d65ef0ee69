/*
 * Loads a scraped feed in two stages: the initial load runs under loader id 10000 and follow-on
 * pages under id 300000. onListReady stores loader_type 0 and scrollListToStart stores 1.
 * onCreateLoader reads this value to pick the scraper, and onLoadFinished routes the result by
 * loader id to showMixtapes or appendMixtapes. resetState clears the "10000" disk and memory
 * caches before it reloads.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class MostPlayedFragment extends MixtapeListFragment {
    private Bundle args;

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This assignment comes after super.onCreate, so it replaces any value the base onCreate
        // gave isRefreshing.
        this.isRefreshing = true;
        this.args = new Bundle();
        this.selectedIndex = 10000;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        App.clearDiskCache("10000");
        App.clearMemoryCache("10000");
        // isEmpty is set before onListReady so that the new scraper is passed true.
        this.isEmpty = true;
        this.onListReady();
    }

    @Override
    protected final void onListReady() {
        this.args.putInt("loader_type", 0);
        this.getLoaderManager().restartLoader(10000, this.args, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        MixtapeFeedScraper loader;
        switch (args.getInt("loader_type")) {
            default: {
                // scrollOffset is raised before use. From 0, the first follow-on load passes 1 and
                // the next passes 2.
                loader = new MixtapeFeedScraper(getActivity(), 300000, ++scrollOffset, isEmpty);
                break;
            }
            case 0: {
                // The initial load leaves scrollOffset unchanged.
                loader = new MixtapeFeedScraper(getActivity(), 10000, scrollOffset, isEmpty);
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
            case 10000: {
                showMixtapes(list);
                break;
            }
            case 300000: {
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
        // loader_type 1 makes onCreateLoader build the paging scraper under id 300000.
        this.args.putInt("loader_type", 1);
        this.getLoaderManager().restartLoader(300000, this.args, this);
    }
}
