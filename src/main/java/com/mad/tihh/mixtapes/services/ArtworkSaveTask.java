/*
 * Writes an artwork bitmap to a file as PNG on a background thread, then recycles the bitmap.
 * doInBackground does all the work through saveBitmap, and onPostExecute does nothing, so nothing
 * is reported back. Before writing, it creates the parent directories, the file and a .nomedia
 * marker beside it as needed.
 */
package com.mad.tihh.mixtapes.services;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

final class ArtworkSaveTask extends AsyncTask {
    final MediaTagWriter owner;
    final String         path;
    final File           file;
    final Bitmap         bitmap;

    ArtworkSaveTask(final MediaTagWriter mediaTagWriter, final String filePath, final File file, final Bitmap artwork) {
        owner = mediaTagWriter;
        path = filePath;
        this.file = file;
        bitmap = artwork;
    }

    @Override
    protected final Object doInBackground(final Object[] params) {
        return saveBitmap();
    }

    @Override
    protected final void onPostExecute(final Object o) {
    }

    private Void saveBitmap() {
        // The file is written only when path, file and bitmap are all set. The recycle step below
        // runs regardless.
        if (path != null && file != null && bitmap != null) {
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }

            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                }
            }

            // A .nomedia file tells the Android media scanner to skip this directory, so saved
            // artwork is not indexed as media.
            final File noMedia = new File(file.getParentFile(), ".nomedia");

            if (!noMedia.exists()) {
                try {
                    noMedia.createNewFile();
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                }
            }

            if (!bitmap.isRecycled()) {
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    // PNG is lossless, so the quality value 100 has no effect on the output.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                } catch (final Exception e) {
                    ErrorLogger.log(e);
                } finally {
                    if (outputStream != null) {
                        try {
                            outputStream.flush();
                            outputStream.close();
                        } catch (final IOException e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            }
        }

        // The bitmap is recycled after the write even when path or file was null. The caller must
        // not use it after starting the task.
        try {
            if (!bitmap.isRecycled()) {
                bitmap.recycle();
            }
        } catch (final Exception e) {
            ErrorLogger.log(e);
        }

        return null;
    }
}
