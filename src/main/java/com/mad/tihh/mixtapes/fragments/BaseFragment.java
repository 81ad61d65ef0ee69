package com.mad.tihh.mixtapes.fragments;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.NetworkUtils;
import com.mad.tihh.mixtapes.widget.LoadingView;
import com.mad.tihh.mixtapes.widget.SafeRecyclerView;

/**
 * Base for the list fragments. Holds the inflater, loading view and list view that subclasses
 * read, and a DelayedHandler that onDestroy() releases.
 */
public class BaseFragment extends Fragment {
    public LayoutInflater layoutInflater;
    public LoadingView loadingView;
    public SafeRecyclerView recyclerView;
    protected DelayedHandler resources = new DelayedHandler();
    private Snackbar snackbar;
    protected boolean paused;

    @Override
    public void onDestroy() {
        super.onDestroy();
        // resources is a mutable field, so it is null-checked before release.
        if (resources != null) {
            resources.release();
        }
    }

    @Override
    public void onResume() {
        if (paused) {
            paused = true;
        }
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflater is taken once and stays null while getActivity() is null.
        if (layoutInflater == null && getActivity() != null) {
            layoutInflater = getActivity().getLayoutInflater();
        }
    }

    public final void showSnackbar(View view, String msg) {
        // Nothing is shown when view is null or the snackbar preference is off.
        if (view != null && App.getSharedPrefsKeyEnableSnackbar()) {
            snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }

    protected final boolean isNetworkAvailable() {
        // Returns false instead of failing when getActivity() is null.
        return getActivity() != null ? NetworkUtils.isConnected((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)) : false;
    }
}
