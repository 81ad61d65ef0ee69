package com.mad.tihh.mixtapes.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the feed loaders: load() runs in the background, and the last result is kept until the
 * loader is reset.
 */
public abstract class AsyncLoader<T> extends AsyncTaskLoader<T> {
    protected Context context;
    private T result;

    public AsyncLoader(Context context) {
        super(context);
        this.context = getContext();
    }

    public abstract T load();

    @Override
    public T loadInBackground() {
        return load();
    }

    @Override
    public void deliverResult(T data) {
        result = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        // The kept result is not delivered again on a restart (the LoaderManager keeps it for its callers):
        // the second delivery handed the sections a list that showMixtapes had already cleared, so back from
        // a tracklist showed "Nothing here yet".
        if (takeContentChanged() || result == null) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        super.onReset();
        onStopLoading();
        result = null;
    }
}
