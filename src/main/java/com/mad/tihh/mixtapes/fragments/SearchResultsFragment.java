/*
 * Runs searches and shows their results. search maps a filter code to a label and an id, stores
 * the query and filter, restarts a loader under that id with a bundle of the values, and clears
 * the list while progress shows. onCreateLoader reads the bundle back into a MixtapeFeedScraper.
 * onLoadFinished hands the result to showMixtapesForType with the current id and query, and
 * resetState repeats the last search.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public final class SearchResultsFragment extends MixtapeListFragment {

    /**
     * Reused by every search. onCreateLoader reads "id", "query" and "filter"; the "search" label
     * is only stored.
     */
    private Bundle searchArgs = new Bundle();
    /**
     * 2000000, 3000000 or 4000000 depending on the filter; used as the loader id and as
     * selectedIndex.
     */
    private int searchId;
    private String searchLabel;
    private String searchQuery;
    private int searchFilter;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isSearch = true;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Before any search the search view is shown in place of the progress and message views.
        if (loadingView != null) {
            if (loadingView.searchView != null) {
                loadingView.hideProgress();
                loadingView.hideMessageLayout();
                if (loadingView.searchView.getVisibility() != View.VISIBLE) {
                    loadingView.searchView.setVisibility(View.VISIBLE);
                }
            }
        }
        return rootView;
    }

    @Override
    public final Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        // The page number and empty flag come from the shared list state, not from the bundle.
        return new MixtapeFeedScraper(
                getActivity(),
                args.getInt("id"),
                args.getString("query"),
                args.getInt("filter"),
                pageNumber,
                isEmpty);
    }

    @Override
    protected final void resetState() {
        super.resetState();
        // Before any search the query is null and the filter is 0. No case matches 0, so searchId
        // keeps its current value, which is 0 at first.
        search(searchQuery, searchFilter);
    }

    @Override
    public final void onLoadFinished(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader, java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed> data) {
        // The id and query are read from the fields when the result arrives, so they reflect the
        // latest search.
        showMixtapesForType(data, searchId, searchQuery);
    }

    @Override
    public final void onLoaderReset(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

    public final void search(String query, int filter) {
        // Any exception in the body is swallowed, and the screen is left as it was at the step
        // that failed.
        try {
            if (!isDetached()) {

                // An unknown filter code leaves the label and id from the previous search in
                // place.
                switch (filter) {
                    case 400:
                        searchLabel = getString(R.string.constants_search_artist);
                        searchId = 2000000;
                        break;
                    case 402:
                        searchLabel = getString(R.string.constants_search_track);
                        searchId = 3000000;
                        break;
                    case 401:
                        searchLabel = getString(R.string.constants_search_keyword);
                        searchId = 4000000;
                        break;
                }

                selectedIndex = searchId;
                searchQuery = query;
                searchFilter = filter;

                searchArgs.putString("search", searchLabel);
                searchArgs.putString("query", query);
                searchArgs.putInt("filter", filter);
                searchArgs.putInt("id", searchId);
                getLoaderManager().restartLoader(searchId, searchArgs, this);

                // The old results are removed from the view right after the new loader starts.
                recyclerView.setAdapter(null);
                adapter = null;

                if (loadingView != null) {
                    if (loadingView.getVisibility() != View.VISIBLE) {
                        loadingView.setVisibility(View.VISIBLE);
                    }
                    loadingView.hideSearch();
                    loadingView.hideMessageLayout();
                    // The progress layout is shown only if it exists and is not already visible.
                    if (loadingView.progressLayout != null && loadingView.progressLayout.getVisibility() != View.VISIBLE) {
                        loadingView.progressLayout.setVisibility(View.VISIBLE);
                    }
                }

            }

        } catch (Exception ex) {
        }
    }

}
