package com.mad.tihh.mixtapes.utils;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;

/**
 * Base of the feed loaders: load() runs in the background, and the last result is kept and
 * delivered again when the loader restarts, until it is reset.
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
        if (result != null) {
            deliverResult(result);
        }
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
