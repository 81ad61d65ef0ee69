/*
 * Sets the device wallpaper from an image file on AsyncTask's background thread: the file at path
 * is decoded into the activity's shared wallpaperBitmap, handed to WallpaperManager, then recycled
 * and cleared. A snackbar on the list view reports success, or failure when decoding or setting
 * throws.
 */
package com.mad.tihh.mixtapes.activities;

import android.app.WallpaperManager;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;

// Set wallpaper from file
final class SetHomeWallpaperFileTask extends AsyncTask<Void, Void, Void> {
    final PlayerBaseActivity activity;
    final String path;

    SetHomeWallpaperFileTask(PlayerBaseActivity activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    protected final Void doInBackground(Void... v) {
        return loadWallpaperFromFile();
    }

    @Override
    protected final void onPostExecute(Void result) {
        // No-op: work completed in doInBackground
    }

    private Void loadWallpaperFromFile() {
        try {
            File wallpaperFile = new File(path);
            // Default options decode the whole image at its own size; BitmapFactory returns null
            // rather than throwing when the file cannot be decoded.
            BitmapFactory.Options options = new BitmapFactory.Options();
            ((PlayerBaseActivity) activity).wallpaperBitmap = BitmapFactory.decodeFile(
                    wallpaperFile.getAbsolutePath(), options);

            WallpaperManager manager = WallpaperManager.getInstance(activity.getApplicationContext());
            manager.setBitmap(((PlayerBaseActivity) activity).wallpaperBitmap);

            // Recycle the bitmap once the wallpaper is set
            try {
                // A failure while recycling is only logged, and the success snackbar still shows
                // since the wallpaper is already set.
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
