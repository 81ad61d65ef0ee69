/*
 * Turns message codes from the audio service into work on the handler's looper. Codes 0 and 1 load
 * the current track's album art with Picasso, either into the service's art target or into the
 * compact and expanded notification views. Code 2 refreshes the media session, and codes 3 to 12
 * each send one event to every registered listener. Every case reads the shared AudioService
 * fields (playlist, listeners, artTarget, the notification views, shuffle, repeat, pauseLocked,
 * pendingStart) when the message is handled, not when it was sent, so listeners see the state
 * current at that moment. Each listener broadcast wraps its loop in beginBroadcast and
 * finishBroadcast.
 */
package com.mad.tihh.mixtapes.services;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;

/**
 * Runs service work keyed by msg.what (0–12) on the looper given to the constructor. Image loads
 * are re-posted to postHandler, the wake-lock broadcast is re-posted to this handler, and unknown
 * codes are ignored.
 */
final class AudioServiceHandler extends Handler {

    /**
     * Read on every message; if the constructor got null, handleMessage skips the whole switch and
     * every code is dropped.
     */
    private final AudioService service;
    /**
     * Receives the Runnables that load album art, so those loads run on the looper postHandler was
     * built with, which may differ from this handler's own looper.
     */
    private final Handler postHandler;

    /**
     * The looper passed here decides the thread that handleMessage and the code 6 Runnable run on.
     */
    public AudioServiceHandler(AudioService service, Looper looper, Handler postHandler) {
        super(looper);
        this.service = service;
        this.postHandler = postHandler;
    }

    @Override
    public final void handleMessage(final Message msg) {

        // Copied into final locals so the anonymous Runnables below can capture them; the fields
        // are final too, so the copies always hold the same objects.
        final AudioService service = this.service;
        final Handler runOnUiHandler = this.postHandler;

        // A null service skips the switch, so no code has any effect.
        if (service != null)

            switch (msg.what) {

                case 0:
                    // Load the current track's album art into the art target
                    if (service.playlist != null && service.artTarget != null) {
                        // The http prefix picks the source: a string starting with "http" is
                        // loaded as a URL, and anything else is treated as a local file path and
                        // wrapped in a File. The image is read here on the handler thread and read
                        // again inside the Runnable, so the two reads can see different tracks.
                        if (service.playlist.get(service.getCurrentIndex()).getImage().startsWith("http")) {
                            runOnUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Checked again when the Runnable runs, so a playlist that is
                                    // empty by then skips the load.
                                    if (service.getPlaylistSize() > 0) {
                                        // When this preference is true the full image URL is
                                        // loaded. Otherwise "cover.jpg" is swapped for the
                                        // thumbnail name, so a URL ending in a/cover.jpg loads
                                        // a/tn_cover.jpg, and a URL without "cover.jpg" is loaded
                                        // unchanged.
                                        if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                            try {
                                                // RGB_565 stores 2 bytes per pixel with no alpha,
                                                // and skipMemoryCache means the bitmap is neither
                                                // read from nor stored in Picasso's memory cache.
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage())
                                                        .config(Bitmap.Config.RGB_565)
                                                        .skipMemoryCache().into(service.artTarget);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                // OutOfMemoryError is an Error, not an Exception, so
                                                // it needs its own catch to be logged.
                                                // IllegalArgumentException is dropped above without
                                                // logging, and everything else is logged below.
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                        } else {
                                            try {
                                                // Same load as above, but on the thumbnail name,
                                                // because the resolution preference is false.
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage().replace("cover.jpg", "tn_cover.jpg"))
                                                        .config(Bitmap.Config.RGB_565)
                                                        .skipMemoryCache().into(service.artTarget);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (service.getPlaylistSize() > 0) {
                                        try {
                                            // Local files ignore the resolution preference and get
                                            // no thumbnail swap or resize here, unlike the
                                            // notification path in code 1.
                                            App.getPicasso().load(new File(service.playlist.get(service.getCurrentIndex()).getImage()))
                                                    .config(Bitmap.Config.RGB_565)
                                                    .skipMemoryCache().into(service.artTarget);
                                        } catch (IllegalArgumentException ignored) {
                                        } catch (OutOfMemoryError nomem) {
                                            ErrorLogger.log(nomem);
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;

                case 1:
                    // Load the current track's album art into the notification views
                    if (service.playlist != null && service.compactView != null && service.notification != null) {
                        // Code 1 needs compactView and notification to be non-null before it
                        // posts. expandedView is used without its own check.
                        if (service.playlist.get(service.getCurrentIndex()).getImage().startsWith("http")) {
                            runOnUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    // Also skips the load when the current image string is empty,
                                    // which code 0 does not test.
                                    if (service.getPlaylistSize() > 0 && (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage()))) {
                                        if (App.getSharedPrefsKeyAlbumArtResolution()) {
                                            try {
                                                // Picasso's RemoteViews target sets the bitmap on
                                                // the given view id and then re-issues the
                                                // notification under notificationId. The compact
                                                // view uses ARGB_4444 and the expanded view uses
                                                // RGB_565, both 2 bytes per pixel.
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage())
                                                        .config(Bitmap.Config.ARGB_4444)
                                                        .skipMemoryCache()
                                                        .into(service.compactView, R.id.notification_base_image, service.notificationId, service.notification);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                            // Each view loads in its own try, so a failure on the
                                            // compact image still lets the expanded image load.
                                            try {
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage())
                                                        .config(Bitmap.Config.RGB_565)
                                                        .skipMemoryCache().into(service.expandedView, R.id.notification_expanded_base_image, service.notificationId, service.notification);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                        } else {
                                            try {
                                                // Thumbnail variant: a URL ending in cover.jpg
                                                // becomes tn_cover.jpg for both notification views.
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage().replace("cover.jpg", "tn_cover.jpg"))
                                                        .config(Bitmap.Config.ARGB_4444)
                                                        .skipMemoryCache()
                                                        .into(service.compactView, R.id.notification_base_image, service.notificationId, service.notification);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                            try {
                                                App.getPicasso().load(service.playlist.get(service.getCurrentIndex()).getImage().replace("cover.jpg", "tn_cover.jpg"))
                                                        .config(Bitmap.Config.RGB_565)
                                                        .skipMemoryCache().into(service.expandedView, R.id.notification_expanded_base_image, service.notificationId, service.notification);
                                            } catch (IllegalArgumentException ignored) {
                                            } catch (OutOfMemoryError nomem) {
                                                ErrorLogger.log(nomem);
                                            } catch (Exception e) {
                                                ErrorLogger.log(e);
                                            }
                                        }
                                    }
                                }
                            });
                        } else {
                            runOnUiHandler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    if (service.getPlaylistSize() > 0 && (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage()))) {
                                        try {
                                            // Local images are resized before they are set: 100 by
                                            // 100 for the compact view here, 128 by 128 for the
                                            // expanded view below.
                                            App.getPicasso().load(new File(service.playlist.get(service.getCurrentIndex()).getImage()))
                                                    .config(Bitmap.Config.ARGB_4444)
                                                    .skipMemoryCache()
                                                    .resize(100, 100)
                                                    .into(service.compactView, R.id.notification_base_image, service.notificationId, service.notification);
                                        } catch (IllegalArgumentException ignored) {
                                        } catch (OutOfMemoryError nomem) {
                                            ErrorLogger.log(nomem);
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }

                                        try {
                                            App.getPicasso().load(new File(service.playlist.get(service.getCurrentIndex()).getImage()))
                                                    .config(Bitmap.Config.RGB_565)
                                                    .skipMemoryCache()
                                                    .resize(128, 128)
                                                    .into(service.expandedView, R.id.notification_expanded_base_image, service.notificationId, service.notification);
                                        } catch (IllegalArgumentException ignored) {
                                        } catch (OutOfMemoryError nomem) {
                                            ErrorLogger.log(nomem);
                                        } catch (Exception e) {
                                            ErrorLogger.log(e);
                                        }
                                    }
                                }
                            });
                        }
                    }
                    break;

                case 2:
                    // Runs directly on this handler's looper, not through postHandler.
                    service.updateMediaSession();
                    break;

                case 3:
                    try {
                        // The current track is looked up again for each listener inside the loop,
                        // so every call reflects the index at the moment of that call.
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            // An exception from a single listener is logged and the loop moves on,
                            // so later listeners still get this event.
                            try {
                                // Passes title, album title, artist, image and duration of the
                                // track at getCurrentIndex, plus shareLink, which is not tied to
                                // the playlist entry.
                                service.listeners.getBroadcastItem(i).onTrackCompleted(service.playlist.get(service.getCurrentIndex()).getTitle(), service.playlist.get(service.getCurrentIndex()).getAlbumTitle(), service.playlist.get(service.getCurrentIndex()).getArtist(), service.playlist.get(service.getCurrentIndex()).getImage(), service.getDuration(),
                                        service.shareLink);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                        // Only code 3 logs a failure of the whole loop; codes 4 to 12 swallow it
                        // silently.
                        ErrorLogger.log(e);
                    }
                    try {
                        // finishBroadcast sits in its own try after the loop, so it still runs
                        // when beginBroadcast or the loop throws partway through.
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;


                case 4:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Same six arguments as code 3, sent as onNextTrack.
                                service.listeners.getBroadcastItem(i).onNextTrack(service.playlist.get(service.getCurrentIndex()).getTitle(), service.playlist.get(service.getCurrentIndex()).getAlbumTitle(), service.playlist.get(service.getCurrentIndex()).getArtist(), service.playlist.get(service.getCurrentIndex()).getImage(), service.getDuration(),
                                        service.shareLink);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;


                case 5:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Same six arguments again, sent as onTrackChanged.
                                service.listeners.getBroadcastItem(i).onTrackChanged(service.playlist.get(service.getCurrentIndex()).getTitle(), service.playlist.get(service.getCurrentIndex()).getAlbumTitle(), service.playlist.get(service.getCurrentIndex()).getArtist(), service.playlist.get(service.getCurrentIndex()).getImage(), service.getDuration(),
                                        service.shareLink);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 6:
                    // Posted back to this handler, so it runs on the same looper as all the
                    // other broadcasts.
                    post(new Runnable() {
                        @Override
                        public final void run() {
                        try {
                            int count = service.listeners.beginBroadcast();
                            for (int i = 0; i < count; i++) {
                                try {
                                    // Takes no arguments, so it reads no playlist state and works
                                    // with an empty playlist.
                                    service.listeners.getBroadcastItem(i).onWakeLockReleased();
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        } catch (Exception e) {
                        }
                        try {
                            service.listeners.finishBroadcast();
                        } catch (Exception e) {
                        }
                        }
                    });
                    break;

                case 7:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            // isPlaying is checked for each listener. When playback is stopped, no
                            // listener gets a progress update, but the broadcast is still opened
                            // and closed.
                            if(service.isPlaying()) {
                                try {
                                    // Sends position and duration as the service reports them at
                                    // this call.
                                    service.listeners.getBroadcastItem(i).onProgressChanged(service.getCurrentPosition(), service.getDuration());
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 8:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Sends pauseLocked with only the title and album title of the
                                // current track.
                                service.listeners.getBroadcastItem(i).onMetaChanged(service.pauseLocked, service.playlist.get(service.getCurrentIndex()).getTitle(), service.playlist.get(service.getCurrentIndex()).getAlbumTitle());
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 9:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Sends the service's shuffle field as it is when the message is
                                // handled.
                                service.listeners.getBroadcastItem(i).onShuffleChanged(service.shuffle);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 10:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Sends the repeat field as it is when the message is handled.
                                service.listeners.getBroadcastItem(i).onRepeatChanged(service.repeat);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 11:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Takes no arguments, like code 6, but it runs inline rather than
                                // being re-posted.
                                service.listeners.getBroadcastItem(i).onLoadingStarted();
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

                case 12:
                    try {
                        int count = service.listeners.beginBroadcast();
                        for (int i = 0; i < count; i++) {
                            try {
                                // Hands each listener the service's pendingStart value.
                                service.listeners.getBroadcastItem(i).onServiceStarted(service.pendingStart);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } catch (Exception e) {
                    }
                    try {
                        service.listeners.finishBroadcast();
                    } catch (Exception e) {
                    }
                    break;

            }

    }
}
