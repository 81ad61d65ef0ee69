/*
 * Loads a scraped feed in two stages: the initial scraper runs under loader id 30000 and later
 * pages run under id 500000. onListReady always stores loader_type 0 before restarting, so every
 * call to it builds the initial scraper. scrollListToStart stores 1, which makes onCreateLoader
 * build the paging scraper. onLoadFinished routes each result by loader id to showMixtapes or
 * appendMixtapes.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class DownloadsFragment extends MixtapeListFragment
{
    private Bundle args;

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.args = new Bundle();
        // 30000 is the same number used as the initial loader id and as the cache key in
        // resetState.
        this.selectedIndex = 30000;
    }

    @Override
    protected final void resetState()
    {
        super.resetState();
        App.clearDiskCache("30000");
        App.clearMemoryCache("30000");
        // isEmpty is set before onListReady runs, so the scraper built in onCreateLoader is passed
        // true.
        this.isEmpty = true;
        this.onListReady();
    }

    @Override
    protected final void onListReady()
    {
        this.args.putInt("loader_type", 0);
        this.getLoaderManager().restartLoader(30000, this.args, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, final Bundle bundle)
    {
        final MixtapeFeedScraper loader;
        switch (bundle.getInt("loader_type"))
        {
            default:
            {
                // The pre-increment runs once per created loader. If scrollOffset is 2, this
                // scraper is given 3, and the field keeps 3.
                loader = new MixtapeFeedScraper(this.getActivity(), 500000, ++this.scrollOffset, this.isEmpty);
                break;
            }
            case 0:
            {
                // The initial load passes scrollOffset unchanged, so it does not advance the page
                // count.
                loader = new MixtapeFeedScraper(this.getActivity(), 30000, this.scrollOffset, this.isEmpty);
                break;
            }
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(final Loader<List<MusicPlayerFeed>> loader, final List<MusicPlayerFeed> list)
    {
        // Routed by loader.getId(). Results from any other id are dropped.
        switch (loader.getId())
        {
            case 30000:
            {
                this.showMixtapes(list);
                break;
            }
            case 500000:
            {
                this.appendMixtapes(list);
                break;
            }
            default:
            {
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
        // loader_type 1 makes onCreateLoader build the paging scraper under id 500000.
        this.args.putInt("loader_type", 1);
        this.getLoaderManager().restartLoader(500000, this.args, this);
    }
}
