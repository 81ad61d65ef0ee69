/*
 * Picasso listener installed in App's setup that logs the exception of each failed image load
 * through ErrorLogger; the URI is not logged.
 */
package com.mad.tihh.mixtapes;

import android.net.Uri;

import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.squareup.picasso.Picasso;

final class PicassoErrorListener implements Picasso.Listener {
    final App app;

    PicassoErrorListener(App app) {
        this.app = app;
    }

    @Override
    public final void onImageLoadFailed(final Picasso picasso, final Uri uri, final Exception exception) {
        ErrorLogger.log(exception);
    }
}
