/*
 * Shows one list from a FeaturedMixtapeFeedLoader under loader id 30, laid out by a one-column
 * GridLayoutManager. This class adds no paging and no cache clearing of its own. Every finished
 * list goes to showMixtapes, whatever the loader id.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v7.widget.GridLayoutManager;

import com.mad.tihh.mixtapes.feed.FeaturedMixtapeFeedLoader;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class GridFragment extends MixtapeListFragment
{
    @Override
    public final void onCreate(final Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        this.columnCount = 1;
        this.selectedIndex = 30;
        // columnCount is set first because the manager reads it here. Changing columnCount after
        // this line leaves the manager as it is.
        this.layoutManager = new GridLayoutManager(this.getActivity(), this.columnCount);
        this.hasFixedSize = true;
    }

    @Override
    protected final void resetState()
    {
        super.resetState();
        this.onListReady();
    }

    @Override
    protected final void onListReady()
    {
        this.getLoaderManager().restartLoader(30, this.loaderArgs, this);
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, final Bundle bundle)
    {
        // The id and bundle are not used. Each restart builds a new loader for the same feed.
        return new FeaturedMixtapeFeedLoader(this.getActivity());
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
