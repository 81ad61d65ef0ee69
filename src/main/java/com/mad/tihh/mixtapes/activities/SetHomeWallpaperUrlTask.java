/*
 * Sets the device wallpaper from an image URL on AsyncTask's background thread: the app's Picasso
 * instance downloads and decodes it at high priority into the activity's shared wallpaperBitmap,
 * which WallpaperManager applies before the bitmap is recycled and cleared. The list view's
 * snackbar reports success, or failure when loading or setting throws.
 */
package com.mad.tihh.mixtapes.activities;

import android.app.WallpaperManager;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.squareup.picasso.Picasso;

// Set wallpaper from URL
final class SetHomeWallpaperUrlTask extends AsyncTask<Void, Void, Void> {
    final PlayerBaseActivity activity;
    final String url;

    SetHomeWallpaperUrlTask(PlayerBaseActivity activity, String url) {
        this.activity = activity;
        this.url = url;
    }

    @Override
    protected final Void doInBackground(Void... v) {
        return loadWallpaperFromUrl();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // No-op: work completed in doInBackground
    }

    private Void loadWallpaperFromUrl() {
        // Picasso's get() blocks until the image is loaded and throws on failure, which the outer
        // catch turns into the failure snackbar; it must not run on the main thread.
        try {
            ((PlayerBaseActivity) activity).wallpaperBitmap = App.getPicasso()
                    .load(url)
                    .priority(Picasso.Priority.HIGH)
                    .get();

            WallpaperManager manager = WallpaperManager.getInstance(activity.getApplicationContext());
            manager.setBitmap(((PlayerBaseActivity) activity).wallpaperBitmap);

            // Recycle the bitmap once the wallpaper is set
            try {
                // Recycling failures are only logged; the wallpaper was already set.
                if (((PlayerBaseActivity) activity).wallpaperBitmap != null && !((PlayerBaseActivity) activity).wallpaperBitmap.isRecycled()) {
                    ((PlayerBaseActivity) activity).wallpaperBitmap.recycle();
                    ((PlayerBaseActivity) activity).wallpaperBitmap = null;
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            activity.showSnackbar(activity.findViewById(R.id.list), activity.getString(R.string.wallpaper_success));
        } catch (Exception e) {
            ErrorLogger.log(e);
            activity.showSnackbar(activity.findViewById(R.id.list), activity.getString(R.string.wallpaper_fail));
        }
        return null;
    }
}
