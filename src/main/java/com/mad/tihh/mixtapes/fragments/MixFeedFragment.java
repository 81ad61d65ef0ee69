/*
 * Loads a feed on loader id 70000 and swaps the usual progress view for a dice indicator while it
 * loads. Each loader gets an argument from RandomUtils.randomInt(0, 1) and the isEmpty flag, and
 * every result replaces the list.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.utils.RandomUtils;

public final class MixFeedFragment extends MixtapeListFragment {

    /**
     * Two mobile feed base URLs, each ending in "p=" so a page value can be appended.
     */
    public static String[] feedUrls = {
            "http://mobile.livemixtapes.com/main.php?l=16&p=",
            "http://mobile.livemixtapes.com/indy/main.php?l=16&p=",
    };

    @Override
    public final void onResume() {
        super.onResume();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Same value as the loader id used in onListReady.
        selectedIndex = 70000;

        hasFixedSize = true;

    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base call builds rootView. Its return value is not used, and rootView is returned
        // directly.
        super.onCreateView(inflater, container, savedInstanceState);
        if (loadingView != null) {
            loadingView.hideProgress();
            loadingView.hideSearch();
            loadingView.hideMessageLayout();
            // The dice indicator is made visible only if it exists and is not already showing.
            if (loadingView.diceProgress != null && loadingView.diceProgress.getVisibility() != View.VISIBLE) {
                loadingView.diceProgress.setVisibility(View.VISIBLE);
            }
        }
        return rootView;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        // isEmpty is set before the restart, so the new scraper receives true.
        isEmpty = true;
        onListReady();
    }

    @Override
    protected final void onListReady() {
        getLoaderManager().restartLoader(70000, getArguments(), this);
    }

    @Override
    public final Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> onCreateLoader(int id, Bundle bundle) {
        // A random value takes the place of pageNumber here, so each restart can request a
        // different value.
        return new MixtapeFeedScraper(getActivity(), 70000, RandomUtils.randomInt(0, 1), isEmpty);
    }

    @Override
    public final void onLoadFinished(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader, java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed> data) {
        // No loader id check is made; every result replaces the list.
        showMixtapes(data);
    }

    @Override
    public final void onLoaderReset(Loader<java.util.List<com.mad.tihh.mixtapes.model.MusicPlayerFeed>> loader) {
        super.onLoaderReset(loader);
    }

}
