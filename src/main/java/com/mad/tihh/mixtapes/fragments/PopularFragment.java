/*
 * Loads a scraped feed in two stages: the initial load runs under loader id 40000 and follow-on
 * pages under id 600000. onListReady stores loader_type 0 and scrollListToStart stores 1.
 * onCreateLoader turns that value into the matching MixtapeFeedScraper. onLoadFinished sends
 * id-40000 results to showMixtapes and id-600000 results to appendMixtapes. resetState clears the
 * "40000" caches and sets isEmpty first.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class PopularFragment extends MixtapeListFragment
{
    private Bundle args;

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This one Bundle is reused by every restart. Each caller writes loader_type into it
        // before restarting.
        this.args = new Bundle();
        this.selectedIndex = 40000;
    }

    @Override
    protected final void resetState()
    {
        super.resetState();
        App.clearDiskCache("40000");
        App.clearMemoryCache("40000");
        // isEmpty is set before the reload, because onCreateLoader passes its current value to the
        // scraper.
        this.isEmpty = true;
        this.onListReady();
    }

    @Override
    protected final void onListReady() {
        this.args.putInt("loader_type", 0);
        this.getLoaderManager().restartLoader(40000, this.args, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, final Bundle bundle) {
        final MixtapeFeedScraper loader;
        // Any loader_type but 0 builds the paging scraper, which raises scrollOffset before it is
        // passed.
        switch (bundle.getInt("loader_type")) {
            case 0: {
                // Case 0 returns at once and passes scrollOffset as it is, so the offset does not
                // move on a reload.
                loader = new MixtapeFeedScraper(this.getActivity(), 40000, this.scrollOffset, this.isEmpty);
                return loader;
            }
            case 1:
            default: {
                // If scrollOffset is 1, this scraper is built with 2, and the field keeps 2 for
                // the next page.
                loader = new MixtapeFeedScraper(this.getActivity(), 600000, ++this.scrollOffset, this.isEmpty);
                return loader;
            }
        }
    }

    @Override
    public final void onLoadFinished(final Loader<List<MusicPlayerFeed>> loader, final List<MusicPlayerFeed> list)
    {
        // Routed by loader.getId(). Results from any other id are dropped.
        switch (loader.getId()) {
            case 40000: {
                this.showMixtapes(list);
                break;
            }
            case 600000: {
                this.appendMixtapes(list);
                break;
            }
            default: {
                break;
            }
        }
    }

    @Override
    public final void onLoaderReset(final Loader<List<MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

    @Override
    protected final void scrollListToStart()
    {
        // loader_type 1 makes onCreateLoader build the paging scraper under id 600000.
        this.args.putInt("loader_type", 1);
        this.getLoaderManager().restartLoader(600000, this.args, this);
    }
}
