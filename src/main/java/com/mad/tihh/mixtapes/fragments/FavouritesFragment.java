/*
 * Shows the stored favourites, not a network feed, and starts no loader. onListReady reads the
 * collection that App exposes through a WeakReference, copies and reverses it, and hands it to
 * showMixtapes. Removing an item deletes its database entry by title before taking it out of the
 * adapter. The empty state replaces the list with a message and the favourites icon.
 */
package com.mad.tihh.mixtapes.fragments;

import android.os.Bundle;
import android.view.View;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

public final class FavouritesFragment extends MixtapeListFragment {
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

        this.selectedIndex = 80000;
        this.hasFixedSize = true;
    }

    @Override
    protected final void resetState() {
        super.resetState();
        onListReady();
    }

    @Override
    protected final void onListReady() {
        // The referent may already be gone, so both the reference and get() are checked. If either
        // is null, the error view is shown, but only when loadingView exists.
        final WeakReference weakReference = App.getFavouritesItems();

        if (weakReference != null && weakReference.get() != null) {
            // The copy is reversed, so the stored collection keeps its order. For stored [A, B, C]
            // the list shown is [C, B, A].
            final ArrayList arrayList = new ArrayList((Collection) weakReference.get());
            Collections.reverse(arrayList);
            showMixtapes(arrayList);
            // clear() drops only this reference object. The copy passed to showMixtapes is
            // unaffected.
            weakReference.clear();
        } else if (loadingView != null) {
            loadingView.showError();
        }
    }

    @Override
    protected final void removeFromFavourites(final int n) {
        try {
            // The database entry is deleted first. If that throws, or getFeedAt fails, the adapter
            // keeps the item and the snackbar reports the failure.
            App.deleteFromFavouritesDB(adapter.getFeedAt(n).getTitle());
            adapter.removeItem(n);
        } catch (Exception ex) {
            showSnackbar(rootView, getString(R.string.failed_to_remove_from_favourites));
        }
    }

    @Override
    protected final void showEmptyState() {
        if (loadingView != null) {
            loadingView.hideProgressLayout();
            loadingView.hideSearch();
            loadingView.hideProgress();
            loadingView.showMessageLayout();

            // The icon resource is set only when the icon was not already visible.
            if (loadingView.iconView != null && loadingView.iconView.getVisibility() != View.VISIBLE) {
                loadingView.iconView.setVisibility(View.VISIBLE);
                loadingView.iconView.setImageResource(R.drawable.nav_drawer_favourites);
            }

            if (loadingView.retryButton != null && loadingView.retryButton.getVisibility() == View.VISIBLE) {
                loadingView.retryButton.setVisibility(View.GONE);
            }

            if (loadingView.messageView != null) {
                if (loadingView.messageView.getVisibility() != View.VISIBLE) {
                    loadingView.messageView.setVisibility(View.VISIBLE);
                }
                loadingView.setMessageText(loadingView.messageView.getContext().getString(R.string.no_favorites));
            }
            loadingView.setVisibility(View.VISIBLE);
            // The refresh container is hidden so that only the message layout stays on screen.
            if (swipeRefresh != null && swipeRefresh.getVisibility() != View.GONE) {
                swipeRefresh.setVisibility(View.GONE);
            }
        }
    }
}
