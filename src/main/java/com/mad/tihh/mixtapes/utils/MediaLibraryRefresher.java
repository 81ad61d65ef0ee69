/*
 * Runs as an AsyncTask. The File constructor turns the files into absolute paths, and
 * doInBackground filters those paths off the main thread. It then hands what is left to
 * MediaScannerConnection.scanFile in a single call, with no completion callback.
 */
package com.mad.tihh.mixtapes.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.AsyncTask;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

/**
 * Hands the given files to the media scanner, so the music library sees new or changed tracks.
 * With safeRefresh only files that exist are passed. Nothing is scanned once the context is gone.
 */
public class MediaLibraryRefresher extends AsyncTask<Void, Void, Void> {
    /**
     * Held weakly, so the task does not keep the context reachable. It is checked once, when the
     * background work starts.
     */
    private final WeakReference<Context> contextRef;
    private final String[] paths;
    private final boolean safeRefresh;

    public MediaLibraryRefresher(WeakReference<Context> contextRef, String[] paths, int mode,
                                 boolean safeRefresh) {
        this.contextRef = contextRef;
        this.paths = paths;
        this.safeRefresh = safeRefresh;
    }

    public MediaLibraryRefresher(WeakReference<Context> contextRef, File[] files, int mode,
                                 boolean safeRefresh) {
        this(contextRef, toPaths(files), mode, safeRefresh);
    }

    /**
     * The output keeps the order and length of the input, and a null element throws here.
     */
    private static String[] toPaths(File[] files) {
        String[] paths = new String[files.length];
        for (int i = 0; i < files.length; i++) {
            paths[i] = files[i].getAbsolutePath();
        }
        return paths;
    }

    @Override
    protected Void doInBackground(Void... params) {
        Context context = contextRef.get();
        if (context == null) {
            return null;
        }
        ArrayList<String> toScan = new ArrayList<>();
        for (String path : paths) {
            // Null paths are always skipped. With safeRefresh, paths missing on disk are dropped
            // as well, so {"/a.mp3", null} with no /a.mp3 on disk scans nothing.
            if (path != null && (!safeRefresh || new File(path).exists())) {
                toScan.add(path);
            }
        }
        // An empty list skips the scanner call entirely.
        if (!toScan.isEmpty()) {
            MediaScannerConnection.scanFile(context, toScan.toArray(new String[toScan.size()]),
                    null, null);
        }
        return null;
    }
}
