package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;

/**
 * Base widget provider that copies the latest playback metadata from broadcast extras into
 * protected fields for subclasses.
 */
public class MusicWidgetProvider extends AppWidgetProvider {

    /**
     * Booleans for media status
     */
    protected boolean isPlaying;

    /**
     * Strings for metadata
     */
    protected String song;
    protected String album;
    protected String artist;
    protected String image;
    protected String imageSmall;
    protected String shareLink;
    protected String playlist;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive dispatches to onUpdate and the other callbacks before the extras below
        // are read, so those callbacks see the fields as they were before this broadcast.
        super.onReceive(context, intent);

        // This returns only when both the context and the intent are null.
        if (context == null && intent == null) return;

        // Check if is playing
        if (intent.hasExtra("WIDGET_is_playing")) {
            // Each field is overwritten only when its extra is present; an absent key keeps the
            // earlier value.
            isPlaying = intent.getBooleanExtra("WIDGET_is_playing", false);
        }

        // Check for song and assign
        if (intent.hasExtra("WIDGET_song")) {
            song = intent.getStringExtra("WIDGET_song");
        }

        // Check for album and assign
        if (intent.hasExtra("WIDGET_album")) {
            album = intent.getStringExtra("WIDGET_album");
        }

        // Check for artist and assign
        if (intent.hasExtra("WIDGET_artist")) {
            artist = intent.getStringExtra("WIDGET_artist");
        }

        // Check for image and assign
        if (intent.hasExtra("WIDGET_image")) {
            image = intent.getStringExtra("WIDGET_image");
        }

        // Check for small image and assign
        if (intent.hasExtra("WIDGET_image_small")) {
            imageSmall = intent.getStringExtra("WIDGET_image_small");
        }

        // Check for playlist and assign
        if (intent.hasExtra("WIDGET_playlist")) {
            playlist = intent.getStringExtra("WIDGET_playlist");
        }

        // Check for sharelink and assign
        if (intent.hasExtra("WIDGET_sharelink")) {
            shareLink = intent.getStringExtra("WIDGET_sharelink");
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }
}
