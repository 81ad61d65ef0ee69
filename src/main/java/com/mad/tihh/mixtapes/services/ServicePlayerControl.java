/*
 * Exposes an AudioService through the AudioServiceStub interface, holding the service only by weak
 * reference. Getters read service fields or the current playlist entry, and commands forward to
 * service methods. Most methods wrap the call in a try that swallows any exception, so a collected
 * service (null from get()) yields a default such as "", 0, -1 or false. The methods without a try
 * throw in that case. The queue methods share one sequence: clear pendingStart, change
 * service.playlist, set pendingStart again, call startPlayerThread, and usually clear the handler
 * and post a seek task.
 */
package com.mad.tihh.mixtapes.services;

import android.text.TextUtils;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

final class ServicePlayerControl
        extends AudioServiceStub {
    /**
     * Weak so that this stub does not keep the service alive. Every call dereferences it afresh
     * and may get null.
     */
    final WeakReference<AudioService> serviceRef;

    /**
     * The byte argument is ignored; this package-visible overload only forwards to the private
     * constructor.
     */
    ServicePlayerControl(AudioService service, byte unused) {
        this(service);
    }

    private ServicePlayerControl(AudioService service) {
        this.serviceRef = new WeakReference<AudioService>(service);
    }

    /**
     * Returns 0 on any failure, including a collected service.
     */
    @Override
    public final int getBufferedPercent() {
        int percent = 0;
        try {
            percent = this.serviceRef.get().getBufferPercentage();
            return percent;
        } catch (Exception e) {
        }
        return percent;
    }

    /**
     * Returns the current entry's image when it is set. An empty or null playlist, or an entry
     * without an image, yields the app name string. Any exception, such as a collected service or
     * an out-of-range current index, yields "".
     */
    @Override
    public final String getImageUrl() {
        String imageUrl = "";
        try {
            AudioService service = this.serviceRef.get();
            if ((service.playlist != null) && (service.playlist.size() > 0)) {
                if (service.getPlaylistSize() > 0) {
                    if (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage())) {
                        imageUrl = service.playlist.get(service.getCurrentIndex()).getImage();
                        return imageUrl;
                    }
                    if (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage())) {
                        imageUrl = service.playlist.get(service.getCurrentIndex()).getImage();
                        return imageUrl;
                    }
                    if (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage())) {
                        imageUrl = service.playlist.get(service.getCurrentIndex()).getImage();
                        return imageUrl;
                    }
                    imageUrl = service.getString(R.string.app_name);
                    return imageUrl;
                }
            }
            imageUrl = service.getString(R.string.app_name);
            return imageUrl;
        } catch (Exception e) {
        }
        return imageUrl;
    }

    @Override
    public final String getAlbumTitle() {
        String albumTitle = "";
        try {
            albumTitle = this.serviceRef.get().getAlbumTitle2();
            return albumTitle;
        } catch (Exception e) {
        }
        return albumTitle;
    }

    @Override
    public final String getArtistName() {
        String artist = "";
        try {
            artist = this.serviceRef.get().getArtist2();
            return artist;
        } catch (Exception e) {
        }
        return artist;
    }

    /**
     * getArtworkUrl and getStreamUrl both return the service's getDj2 value, or "" on failure.
     */
    @Override
    public final String getArtworkUrl() {
        String dj = "";
        try {
            dj = this.serviceRef.get().getDj2();
            return dj;
        } catch (Exception e) {
        }
        return dj;
    }

    @Override
    public final String getStreamUrl() {
        String dj = "";
        try {
            dj = this.serviceRef.get().getDj2();
            return dj;
        } catch (Exception e) {
        }
        return dj;
    }

    @Override
    public final String getPlaylistName() {
        String playlistName = "";
        try {
            playlistName = this.serviceRef.get().getPlaylistName();
            return playlistName;
        } catch (Exception e) {
        }
        return playlistName;
    }

    /**
     * Returns the service's getPlaylistSize(), or 0 on failure.
     */
    @Override
    public final int getDurationMs()

    {
        int playlistSize = 0;
        try {
            playlistSize = this.serviceRef.get().getPlaylistSize();
            return playlistSize;
        } catch (Exception e) {
        }
        return playlistSize;
    }

    @Override
    public final int getPlaybackPosition() {
        int position = 0;
        try {
            position = this.serviceRef.get().getCurrentPosition();
            return position;
        } catch (Exception e) {
        }
        return position;
    }

    /**
     * Returns the service's getShareLink2 value, or "" on failure.
     */
    @Override
    public final String getTrackStatus() {
        String shareLink = "";
        try {
            shareLink = this.serviceRef.get().getShareLink2();
            return shareLink;
        } catch (Exception e) {
        }
        return shareLink;
    }

    /**
     * Uses the same fallback as getImageUrl, but with the current entry's link.
     */
    @Override
    public final String getTrackUri() {
        String message = "";
        try {
            AudioService service = this.serviceRef.get();
            // Both the list's own size and getPlaylistSize must be positive. An out-of-range
            // current index throws, and the method returns "".
            if ((service.playlist != null) && (service.playlist.size() > 0) && (service.getPlaylistSize() > 0) && (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getLink())))
                message = service.playlist.get(service.getCurrentIndex()).getLink();
            else
                message = service.getString(R.string.app_name);
        } catch (Exception e) {
        }
        return message;
    }

    /**
     * Returns 0 on failure, which cannot be told apart from the first entry.
     */
    @Override
    public final int getCurrentIndex() {
        int index = 0;
        try {
            index = this.serviceRef.get().getCurrentIndex();
        } catch (Exception e) {
        }
        return index;
    }

    /**
     * True only when the first entry (index 0, not the current one) reports getIsNew. Returns
     * false for an empty queue or on any failure.
     */
    @Override
    public final boolean isPlaying2() {
        boolean result = false;
        try {
            AudioService service = this.serviceRef.get();
            if ((service.playlist != null) && (service.playlist.size() > 0) && (service.getPlaylistSize() > 0) && (service.playlist.get(0).getIsNew())) {
                result = true;
                return result;
            }
        } catch (Exception e) {
        }
        return result;
    }

    @Override
    public final String getTrackTitle() {
        String title = "";
        try {
            title = this.serviceRef.get().getTitle2();
            return title;
        } catch (Exception e) {
        }
        return title;
    }

    @Override
    public final int getDuration() {
        int duration = 0;
        try {
            duration = this.serviceRef.get().getDuration();
            return duration;
        } catch (Exception e) {
        }
        return duration;
    }

    /**
     * Reads the bufferPercent field directly, while getBufferedPercent goes through
     * getBufferPercentage().
     */
    @Override
    public final int getBitrate() {
        int percent = 0;
        try {
            percent = this.serviceRef.get().bufferPercent;
            return percent;
        } catch (Exception e) {
        }
        return percent;
    }

    /**
     * Loads list and starts playback at index. pendingStart stays false while the playlist changes
     * and becomes true only afterwards, so startPlayerThread sees the finished list. If anything
     * throws before that, pendingStart stays false and no seek is posted.
     */
    @Override
    public final void setPlaylist(List<MusicPlayerFeed> list, int index) {
        try {
            AudioService service = this.serviceRef.get();
            service.pendingStart = false;
            if ((service.playlist != null) && (service.playlist.size() > 0)) {
                // A loaded queue shorter than the index counts as a different list (its get(index) threw here).
                if ((list != null) && (list.size() > 0) && (!list.get(index).getAlbumTitle().equalsIgnoreCase("singles")) && (index < service.playlist.size()) && (list.get(index).getAlbumTitle().equalsIgnoreCase(service.playlist.get(index).getAlbumTitle()))) {
                    // Same album at the same index, other than "singles": the loaded playlist is
                    // kept and the caller's list is emptied. For example, choosing index 2 of the
                    // album already queued only seeks to entry 2. An index beyond the new list's
                    // size throws on list.get and is swallowed.
                    list.clear();
                } else {
                    // Otherwise the old list is emptied and replaced by a copy, so later changes
                    // to the caller's list do not reach the queue. A null list makes the copy
                    // throw after the old list is gone, leaving playlist null and pendingStart
                    // false.
                    service.playlist.clear();
                    service.playlist = null;
                    service.playlist = new ArrayList<MusicPlayerFeed>(list);
                }
            } else {
                // With nothing loaded, the copy is taken unconditionally; a null list throws here
                // and the exception is swallowed.
                service.playlist = new ArrayList<MusicPlayerFeed>(list);
            }
            service.pendingStart = true;
            service.startPlayerThread();
            if (service.handler != null) {
                // Removes messages and callbacks tied to progressTask, then all of them, so no
                // earlier seek or progress update runs after the new seek task.
                service.handler.removeCallbacksAndMessages(service.progressTask);
                service.handler.removeCallbacksAndMessages(null);
                service.handler.removeCallbacks(null);
                service.handler.post(service.createSeekTask(index));
                service.handler.sendEmptyMessage(12);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the whole playlist serialized to JSON by Gson, or "" when it is null or empty. There
     * is no try here, so a collected service throws.
     */
    @Override
    public final String getLyrics() {
        String json = "";
        AudioService service = this.serviceRef.get();
        if ((service.playlist != null) && (service.playlist.size() > 0))
            json = new com.google.gson.Gson().toJson(service.playlist);
        return json;
    }

    /**
     * Swaps two entries in place. Out-of-range indexes throw IndexOutOfBoundsException to the
     * caller, and an empty queue is left alone.
     */
    @Override
    public final void moveQueueItem(int first, int second) {
        AudioService service = this.serviceRef.get();
        if ((service.playlist != null) && (service.playlist.size() > 0))
            Collections.swap(service.playlist, first, second);
    }

    /**
     * Removes by position, using the int overload of List.remove. An invalid index throws to the
     * caller.
     */
    @Override
    public final void removeQueueItem(int index) {
        AudioService service = this.serviceRef.get();
        if ((service.playlist != null) && (service.playlist.size() > 0))
            service.playlist.remove(index);
    }

    /**
     * Appends a copy of the list to a loaded playlist and empties the caller's list. With nothing
     * loaded, it replaces the playlist instead. Unlike setPlaylist, this posts no seek.
     */
    @Override
    public final void appendToQueue(List<MusicPlayerFeed> list) {
        try {
            AudioService service = this.serviceRef.get();
            service.pendingStart = false;
            if ((service.playlist != null) && (service.playlist.size() > 0)) {
                // A null or empty list with a loaded queue changes nothing, but startPlayerThread
                // is still called below.
                if ((list != null) && (list.size() > 0)) {
                    service.playlist.addAll(new ArrayList<MusicPlayerFeed>(list));
                    list.clear();
                }
            } else {
                // A null list throws here; the exception is swallowed and pendingStart stays
                // false.
                service.playlist = new ArrayList<MusicPlayerFeed>(list);
            }
            service.pendingStart = true;
            service.startPlayerThread();
        } catch (Exception e) {
        }
    }

    /**
     * Appends list and seeks to offset counted from the old end of the queue. With 5 entries
     * loaded and offset 0, the seek goes to 5, the first appended track. With nothing loaded, the
     * list replaces the queue and the seek goes to 0, whatever offset is.
     */
    @Override
    public final void insertAllTracks(List<MusicPlayerFeed> list, int offset) {
        try {
            int seekTarget = 0;
            AudioService service = this.serviceRef.get();
            service.pendingStart = false;
            if ((service.playlist != null) && (service.playlist.size() > 0)) {
                // Must be computed before addAll grows the playlist.
                seekTarget = offset + service.playlist.size();
                if ((list != null) && (list.size() > 0)) {
                    service.playlist.addAll(new ArrayList<MusicPlayerFeed>(list));
                    list.clear();
                }
            } else {

                service.playlist = new ArrayList<MusicPlayerFeed>(list);
            }
            service.pendingStart = true;
            service.startPlayerThread();
            if (service.handler != null) {
                service.handler.removeCallbacksAndMessages(service.progressTask);
                service.handler.removeCallbacksAndMessages(null);
                service.handler.removeCallbacks(null);
                service.handler.post(service.createSeekTask(seekTarget));
                service.handler.sendEmptyMessage(12);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * getSourceType and setCurrentUrl read and write the service's sourceType field. Neither has a
     * try, so a collected service throws.
     */
    @Override
    public final String getSourceType() {
        return this.serviceRef.get().sourceType;
    }

    @Override
    public final void setCurrentUrl(String value) {
        this.serviceRef.get().sourceType = value;
    }

    @Override
    public final boolean isBuffering() {
        return this.serviceRef.get().isPreparing;
    }

    /**
     * Reads shareLink, the field that removeFromQueue writes.
     */
    @Override
    public final String getAudioQuality() {
        return this.serviceRef.get().shareLink;
    }

    @Override
    public final boolean isShuffling() {
        return this.serviceRef.get().shuffle;
    }

    /**
     * Returns the current entry's link, or "--/--" when there is no playlist or the link is null.
     * Only getPlaylistSize is checked, not the list's own size, and no exception is caught.
     */
    @Override
    public final String getStatusText() {
        String status = "--/--";
        AudioService service = this.serviceRef.get();
        if ((service.playlist != null) && (service.getPlaylistSize() > 0) && (service.playlist.get(service.getCurrentIndex()).getLink() != null))
            status = service.playlist.get(service.getCurrentIndex()).getLink();
        return status;
    }

    @Override
    public final String getStreamFormat() {
        return this.serviceRef.get().getStatusText();
    }

    /**
     * Works like getStatusText but with the entry's image; an empty image also falls back to
     * "--/--".
     */
    @Override
    public final String getDeviceName() {
        String name = "--/--";
        AudioService service = this.serviceRef.get();
        if ((service.playlist != null) && (service.getPlaylistSize() > 0) && (!TextUtils.isEmpty(service.playlist.get(service.getCurrentIndex()).getImage())))
            name = service.playlist.get(service.getCurrentIndex()).getImage();
        return name;
    }

    /**
     * Returns the launcher icon's drawable resource id whatever the service state. A collected
     * service does not throw here, because the reference is never dereferenced.
     */
    @Override
    public final int getSessionId() {
        this.serviceRef.get();
        return R.drawable.ic_launcher;
    }

    @Override
    public final void moveToPrevious() {
        try {
            this.serviceRef.get().moveToPrevious();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void next() {
        try {
            this.serviceRef.get().next();
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Plays the queue entry at index, the same way setPlaylist does after loading a list.
     */
    @Override
    public final void skipToPosition(int index) {
        try {
            AudioService service = this.serviceRef.get();
            // Unlike setPlaylist, pending handler work is not cleared first. A null handler
            // throws, the exception is swallowed, and nothing happens.
            service.handler.post(service.createSeekTask(index));
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to the service's downloadTrack.
     */
    @Override
    public final void pause2() {
        try {
            this.serviceRef.get().downloadTrack();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void playUrl(String url, int position) {
        try {
            this.serviceRef.get().playUrl(url, position);
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void clearQueue() {
        try {
            this.serviceRef.get().clearQueue();
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Unlike moveToPrevious, this call has no try, so a collected service throws.
     */
    @Override
    public final void moveToNext() {
        this.serviceRef.get().moveToNext();
    }

    /**
     * Returns the service's audio session id, or -1 on failure.
     */
    @Override
    public final int getState() {
        int sessionId = -1;
        try {
            sessionId = this.serviceRef.get().getAudioSessionId();
            return sessionId;
        } catch (Exception e) {
        }
        return sessionId;
    }

    @Override
    public final void stopAndExit() {
        try {
            this.serviceRef.get().stopAndExit();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void pause() {
        try {
            this.serviceRef.get().pause();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void play() {
        try {
            this.serviceRef.get().play();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void previous() {
        try {
            this.serviceRef.get().previous();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void seekTo(int position) {
        try {
            this.serviceRef.get().seekTo(position);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Writes value directly into the service's currentIndex field. No seek task is posted, unlike
     * skipToPosition.
     */
    @Override
    public final void setCrossfadeSeconds(int value) {
        try {
            this.serviceRef.get().currentIndex = value;
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Forwards to the service's setRepeat only, leaving shuffle unchanged. setRepeatEnabled below
     * likewise forwards to setShuffle only.
     */
    @Override
    public final void setShuffleEnabled(boolean enabled) {
        try {
            this.serviceRef.get().setRepeat(enabled);
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void setRepeatEnabled(boolean enabled) {
        try {
            this.serviceRef.get().setShuffle(enabled);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Stores value in shareLink and does not touch the playlist.
     */
    @Override
    public final void removeFromQueue(String value) {
        try {
            this.serviceRef.get().shareLink = value;
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Forwards url and position unchanged to the service's prepareSource.
     */
    @Override
    public final void insertTrack(String url, int position) {
        try {
            this.serviceRef.get().prepareSource(url, position);
            return;
        } catch (Exception e) {
        }
    }

    /**
     * Registration is skipped silently when the service has no listener list. Neither callback
     * method has a try, so a collected service throws.
     */
    @Override
    public final void registerCallback(AudioCallback callback) {
        AudioService service = this.serviceRef.get();
        if (service.listeners != null)
            service.listeners.register(callback);
    }

    /**
     * Forwards to the service's stopPlayer.
     */
    @Override
    public final void releaseAudioFocus() {
        try {
            this.serviceRef.get().stopPlayer();
            return;
        } catch (Exception e) {
        }
    }

    @Override
    public final void unregisterCallback(AudioCallback callback) {
        AudioService service = this.serviceRef.get();
        if (service.listeners != null)
            service.listeners.unregister(callback);
    }

    /**
     * isPrepared, isCrossfadeEnabled, isScrobbling and isShuffleEnabled read, respectively, the
     * service's repeat field, isLooping(), isCurrentPlaylist() and the isPaused field. None of
     * them has a try.
     */
    @Override
    public final boolean isPrepared() {
        return this.serviceRef.get().repeat;
    }

    /**
     * Returns the pauseLocked flag, or false on failure.
     */
    @Override
    public final boolean isPreparing() {
        boolean result = false;
        try {
            result = this.serviceRef.get().pauseLocked;
            return result;
        } catch (Exception e) {
        }
        return result;
    }

    /**
     * There is no try here, so a collected service throws.
     */
    @Override
    public final boolean isPlaying() {
        return this.serviceRef.get().isPlaying();
    }

    /**
     * Enabling turns shuffle on and repeat off, so this path never leaves both set. Disabling
     * clears only shuffle and leaves repeat unchanged.
     */
    @Override
    public final void setShuffle(boolean enabled) {
        try {
            AudioService service = this.serviceRef.get();
            if (enabled) {
                service.setShuffle(true);
                service.setRepeat(false);
                return;
            } else {
                service.setShuffle(false);
                return;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Mirrors setShuffle: enabling sets repeat and clears shuffle, and disabling clears
     * only repeat.
     */
    @Override
    public final void setRepeat(boolean enabled) {
        try {
            AudioService service = this.serviceRef.get();
            if (enabled) {
                service.setRepeat(true);
                service.setShuffle(false);
            } else {
                service.setRepeat(false);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public final boolean isCrossfadeEnabled() {
        return this.serviceRef.get().isLooping();
    }

    @Override
    public final boolean isScrobbling() {
        return this.serviceRef.get().isCurrentPlaylist();
    }

    @Override
    public final boolean isShuffleEnabled() {
        return this.serviceRef.get().isPaused;
    }
}
