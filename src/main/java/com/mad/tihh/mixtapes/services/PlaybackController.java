/*
 * Static front end that screens use to reach the AudioService through one shared IAudioService
 * reference. bind starts the service, binds it with a ServiceConnectionProxy, and records that
 * proxy in a map keyed by a new ContextWrapper. The proxy fills in the static service when the
 * connection comes up, and unbind clears it once the last binding is removed. Until that
 * connection arrives, every forwarding method does nothing and returns its default. Each
 * forwarding method checks for null, delegates one call, and swallows failures, returning null, 0,
 * false or "". The exception is appendToQueue, which catches only RemoteException.
 */
package com.mad.tihh.mixtapes.services;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.RemoteException;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.WeakHashMap;

public final class PlaybackController {

    /**
     * The keys are held weakly, but each ServiceBinding holds its wrapper strongly, so an entry
     * lasts as long as the caller keeps its binding.
     */
    private static final WeakHashMap<Context, ServiceConnectionProxy> bindings = new WeakHashMap<>();

    /**
     * Written by ServiceConnectionProxy on connect and disconnect, and by unbind. It is shared by
     * every bound screen.
     */
    public static IAudioService service = null;

    public static final ServiceBinding bind(final WeakReference<Context> context, final WeakReference<ServiceConnection> callback) {
        // Returns null without starting anything if either weak reference has already been
        // cleared.
        if (context.get() == null || callback.get() == null) {
            return null;
        }
        // Start the service before binding to it
        ServiceBinding binding = null;
        try {
            final Context con = context.get();
            // Both references are cleared once read, so the same WeakReference objects cannot be
            // reused for a second bind.
            context.clear();
            final ServiceConnection call = callback.get();
            callback.clear();
            // For an Activity that has a parent, the parent is used. Otherwise the context itself
            // is cast to Activity, so a non-Activity context throws ClassCastException, which is
            // caught below and makes bind return null.
            Activity realActivity = con instanceof Activity ? ((Activity) con).getParent() : null;
            if (realActivity == null) {
                realActivity = (Activity) con;
            }
            final ContextWrapper contextWrapper = new ContextWrapper(realActivity);
            contextWrapper.startService(new Intent(contextWrapper, AudioService.class));

            final ServiceConnectionProxy binder = new ServiceConnectionProxy(call);
            // Flags 0 omit BIND_AUTO_CREATE, so bindService does not create the service itself.
            // That is why startService runs first.
            if (contextWrapper.bindService((new Intent())
                    .setClass(contextWrapper, AudioService.class), binder, 0)) {
                // The map entry and the returned binding are created only when bindService reports
                // success. Otherwise binding stays null.
                bindings.put(contextWrapper, binder);
                binding = new ServiceBinding(contextWrapper);
            }
        } catch (Exception e) {
        }
        // Null means the references were cleared, the cast failed, bindService returned false, or
        // something threw.
        return binding;
    }

    public static void unbind(final ServiceBinding binding) {
        if (binding != null) {
            try {
                final ContextWrapper cw = binding.wrapper;
                // A missing entry, for example on a second unbind of the same binding, skips
                // unbindService entirely.
                final ServiceConnectionProxy sc = bindings.remove(cw);
                if (sc != null) {
                    cw.unbindService(sc);
                    // unbindService does not deliver onServiceDisconnected, so the shared
                    // reference is cleared here once no bindings remain.
                    if (bindings.isEmpty()) {
                        service = null;
                    }
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Null means there is no connection or the remote call failed, as in the other String getters.
     */
    public static String getTrackTitle() {
        try {
            if (service != null) {
                return service.getTrackTitle();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getAlbumTitle() {
        try {
            if (service != null) {
                return service.getAlbumTitle();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getArtistName() {
        try {
            if (service != null) {
                return service.getArtistName();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static int getCurrentIndex() {
        try {
            if (service != null) {
                return service.getCurrentIndex();
            }
        } catch (Exception e) {
        }
        // The default of 0 looks the same as the first track, so callers cannot tell it apart from
        // a real index.
        return 0;
    }


    public static String getAlbumId() {
        try {
            if (service != null) {
                // Returns the service's getSourceType value.
                return service.getSourceType();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static String getTrackUri() {
        try {
            if (service != null) {
                return service.getTrackUri();
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static int getPlaybackPosition() {
        try {
            if (service != null) {
                return service.getPlaybackPosition();
            }
        } catch (Exception e) {
        }
        return 0;
    }

    public static void appendToQueue(List<MusicPlayerFeed> songs) {
        try {
            if (service != null) {
                service.appendToQueue(songs);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The queue as JSON, or "" when it is empty. Returns an empty string instead of null when
     * nothing can be read.
     */
    public static String getStatusText() {
        try {
            if (service != null) {
                // Returns whatever getLyrics yields, and "" when there is no service or the call
                // throws.
                return service.getLyrics();
            }
        } catch (Exception e) {
        }
        return "";
    }

    public static void setVolumeBalance(int channel, int value) {
        try {
            if (service != null) {
                // Passes channel and value on as the from and to arguments of moveQueueItem.
                service.moveQueueItem(channel, value);
            }
        } catch (Exception e) {
        }
    }


    public static void setShuffleMode(int shuffle) {
        try {
            if (service != null) {
                // Any nonzero value turns shuffle on: 2 gives true and 0 gives false.
                service.setShuffle(shuffle != 0);
            }
        } catch (Exception e) {
        }
    }

    public static void setPlaylist(List<MusicPlayerFeed> songs, int index) {
        try {
            if (service != null) {
                // The index is passed with the list unchanged; its range is not checked here.
                service.setPlaylist(songs, index);
            }
        } catch (Exception e) {
        }
    }

    public static void insertIntoQueue(List<MusicPlayerFeed> songs, int index) {
        try {
            if (service != null) {
                // Delegates to insertAllTracks at the given index.
                service.insertAllTracks(songs, index);
            }
        } catch (Exception e) {
        }
    }

    public static String getPlaylistName() {
        try {
            if (service != null) {
                return service.getPlaylistName();
            }
        } catch (Exception e) {
        }
        return null;
    }


    public static boolean isPrepared() {
        try {
            if (service != null) {
                return service.isPrepared();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isShuffling() {
        try {
            if (service != null) {
                return service.isShuffling();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isBuffering() {
        try {
            if (service != null) {
                return service.isBuffering();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isPlaying() {
        try {
            if (service != null) {
                return service.isPlaying();
            }
        } catch (Exception e) {
        }
        return false;
    }


    public static void playTrack(String url) {
        try {
            if (service != null) {
                // Only hands the URL to setCurrentUrl; it calls nothing else on the service.
                service.setCurrentUrl(url);
            }
        } catch (Exception e) {
        }

    }


    public static String getImageUrl() {
        try {
            if (service != null) {
                return service.getImageUrl();
            }
        } catch (Exception e) {
        }
        return null;
    }

    public static void pause() {
        try {
            if (service != null) {
                service.pause();
            }
        } catch (Exception e) {
        }
    }

    public static void next() {
        try {
            if (service != null) {
                service.next();
            }
        } catch (Exception e) {
        }
    }

    public static void previous() {
        try {
            if (service != null) {
                service.previous();
            }
        } catch (Exception e) {
        }
    }

    public static void seekTo(int position) {
        try {
            if (service != null) {
                service.seekTo(position);
            }
        } catch (Exception e) {
        }
    }

    public static boolean isPreparing() {
        try {
            if (service != null) {
                return service.isPreparing();
            }
        } catch (Exception e) {
        }
        return false;
    }

    public static void setShuffle(boolean shuffle) {
        try {
            if (service != null) {
                service.setShuffle(shuffle);
            }
        } catch (Exception e) {
        }

    }

    public static void setRepeat(boolean repeat) {
        try {
            if (service != null) {
                service.setRepeat(repeat);
            }
        } catch (Exception e) {
        }

    }

    public static void play() {
        try {
            if (service != null) {
                service.play();
            }
        } catch (Exception e) {
        }
    }

    public static void appendPlaylist(List<MusicPlayerFeed> songs, int index) {
        // Same as insertIntoQueue.
        insertIntoQueue(songs, index);
    }

    public static void addToQueue(List<MusicPlayerFeed> songs) {
        appendToQueue(songs);
    }

    public static void skipToPosition(int position) {
        try {
            if (service != null) {
                service.skipToPosition(position);
            }
        } catch (Exception e) {
        }
    }

    public static void moveQueueItem(int from, int to) {
        try {
            if (service != null) {
                service.moveQueueItem(from, to);
            }
        } catch (Exception e) {
        }
    }

    public static void removeQueueItem(int position) {
        try {
            if (service != null) {
                service.removeQueueItem(position);
            }
        } catch (Exception e) {
        }
    }

    public static void removeFromQueue(int position) {
        removeQueueItem(position);
    }

    public static void setShuffling(boolean shuffle) {
        // Same as setShuffle.
        setShuffle(shuffle);
    }

    /**
     * The duration of the current track in ms, which the screens use as the seek bar maximum.
     */
    public static int getPlaybackPositionMin() {
        try {
            if (service != null) {
                // Returns 0 when there is no connection, which also makes a seek bar maximum of 0.
                return service.getDuration();
            }
        } catch (Exception e) {
        }
        return 0;
    }
}
