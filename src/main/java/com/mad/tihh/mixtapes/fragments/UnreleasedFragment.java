/*
 * Shows one feed from a MixtapeFeedScraper under loader id 100000, in a one-column layout from
 * createLayoutManager. There is no follow-on paging here. Every finished list goes to
 * showMixtapes. resetState clears both caches under a page address string, not a numeric key, then
 * sets isEmpty and restarts the load.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class UnreleasedFragment extends MixtapeListFragment
{
    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        this.selectedIndex = 100000;
        this.columnCount = 1;
        // columnCount is assigned first, because its value is passed to createLayoutManager here.
        this.layoutManager = this.createLayoutManager(this.columnCount);
    }

    @Override
    protected final void resetState()
    {
        super.resetState();
        App.clearDiskCache("http://indy.livemixtapes.com/main.php?show=unreleased");
        App.clearMemoryCache("http://indy.livemixtapes.com/main.php?show=unreleased");
        this.isEmpty = true;
        this.onListReady();
    }

    @Override
    protected final void onListReady()
    {
        this.getLoaderManager().restartLoader(100000, this.loaderArgs, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, final Bundle bundle)
    {
        // The id and bundle are ignored, so each restart builds the same request with no offset.
        return new MixtapeFeedScraper(this.getActivity(), 100000);
    }

    @Override
    public final void onLoadFinished(final Loader<List<MusicPlayerFeed>> loader, final List<MusicPlayerFeed> list)
    {
        this.showMixtapes(list);
    }

    @Override
    public final void onLoaderReset(final Loader<List<MusicPlayerFeed>> loader)
    {
        super.onLoaderReset(loader);
    }
}
