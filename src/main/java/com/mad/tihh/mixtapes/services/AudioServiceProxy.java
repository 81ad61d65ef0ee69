/*
 * Forwards every IAudioService method to a binder in another process as a numbered transaction,
 * from 1 for registerCallback to 60 for skipToPosition in declaration order, and reads any result
 * from the reply. call builds, sends and checks the request. writeArgs encodes each argument by
 * its runtime type. Each method then reads at most one int or string from the returned reply.
 * Methods that return boolean treat a nonzero int as true.
 */
package com.mad.tihh.mixtapes.services;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

/**
 * Client side of IAudioService for a binder from another process: each call writes the descriptor
 * and its arguments in the order AudioServiceStub.onTransact reads them, under the same code.
 */
final class AudioServiceProxy implements IAudioService {
    /**
     * The other process's binder; every transaction goes through it.
     */
    private final IBinder remote;

    AudioServiceProxy(IBinder remote) {
        this.remote = remote;
    }

    /**
     * Returns the remote binder rather than this object, so this proxy is not a binder of its own.
     */
    public IBinder asBinder() {
        return remote;
    }

    /**
     * Sends the call and returns the reply positioned after the exception header, so the caller
     * reads the result from it. Booleans travel as 1 or 0, lists as typed lists.
     */
    private Parcel call(int code, Object... args) throws RemoteException {
        // The data parcel carries the token and arguments; the reply parcel receives the exception
        // header and any result.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken("com.mad.tihh.mixtapes.services.IAudioService");
            writeArgs(data, args);
            // Flags 0 makes the call blocking: it returns only after the service has written its
            // reply.
            remote.transact(code, data, reply, 0);
            // Throws here if the service reported an exception, before any caller reads a result.
            reply.readException();
        } finally {
            // Only the request parcel is recycled here; the reply is handed to the caller to read
            // from.
            data.recycle();
        }
        return reply;
    }

    /** Writes the arguments in order; AudioServiceCallbackStub's calls use it too. */
    @SuppressWarnings("unchecked")
    static void writeArgs(Parcel data, Object... args) {
        // Dispatch is by runtime type, so a null argument falls through to writeString and is
        // written as a null string. For example, call(22, [a, b], 1) writes the list size 2, a and
        // b in parcel form, then int 1.
        for (Object arg : args) {
            if (arg instanceof Integer) {
                data.writeInt((Integer) arg);
            } else if (arg instanceof Boolean) {
                // Booleans go out as 1 or 0, which the receiving side turns back into a boolean
                // with a nonzero test.
                data.writeInt((Boolean) arg ? 1 : 0);
            } else if (arg instanceof List) {
                // Any List is cast without a check to MusicPlayerFeed elements; writeTypedList
                // writes the size followed by each element's parcel form, and an empty list is
                // just a size of 0.
                data.writeTypedList((List<MusicPlayerFeed>) arg);
            } else if (arg instanceof IBinder) {
                // Binders are written as binder objects, so the receiving process gets a reference
                // that can call back.
                data.writeStrongBinder((IBinder) arg);
            } else {
                // Every other argument must be a String, or this cast throws ClassCastException.
                data.writeString((String) arg);
            }
        }
    }

    public void registerCallback(AudioCallback callback) throws RemoteException {
        // Sends the callback's binder; for a local AudioServiceCallbackStub, asBinder returns the
        // stub itself, so the service can call back into this process.
        call(1, callback == null ? null : callback.asBinder());
    }

    public void unregisterCallback(AudioCallback callback) throws RemoteException {
        call(2, callback == null ? null : callback.asBinder());
    }

    public void pause() throws RemoteException {
        call(3);
    }

    public void pause2() throws RemoteException {
        call(4);
    }

    public int getState() throws RemoteException {
        // Each getter reads exactly one value, right after the exception header that call
        // consumed.
        return call(5).readInt();
    }

    public int getBufferedPercent() throws RemoteException {
        return call(6).readInt();
    }

    public String getImageUrl() throws RemoteException {
        return call(7).readString();
    }

    public String getAlbumTitle() throws RemoteException {
        return call(8).readString();
    }

    public boolean isPlaying2() throws RemoteException {
        // Read as an int, nonzero meaning true; the same decoding holds for every boolean getter
        // here.
        return call(9).readInt() != 0;
    }

    public String getArtistName() throws RemoteException {
        return call(10).readString();
    }

    public String getArtworkUrl() throws RemoteException {
        return call(11).readString();
    }

    public String getStreamUrl() throws RemoteException {
        return call(12).readString();
    }

    public String getPlaylistName() throws RemoteException {
        return call(13).readString();
    }

    public int getDurationMs() throws RemoteException {
        return call(14).readInt();
    }

    public int getPlaybackPosition() throws RemoteException {
        return call(15).readInt();
    }

    public String getTrackStatus() throws RemoteException {
        return call(16).readString();
    }

    public String getTrackUri() throws RemoteException {
        return call(17).readString();
    }

    public int getCurrentIndex() throws RemoteException {
        return call(18).readInt();
    }

    public String getTrackTitle() throws RemoteException {
        return call(19).readString();
    }

    public int getDuration() throws RemoteException {
        return call(20).readInt();
    }

    public int getBitrate() throws RemoteException {
        return call(21).readInt();
    }

    public void setPlaylist(List<MusicPlayerFeed> feeds, int index) throws RemoteException {
        // The list goes out first and the index second; the other side must read them in that
        // order.
        call(22, feeds, index);
    }

    public String getLyrics() throws RemoteException {
        return call(23).readString();
    }

    public void appendToQueue(List<MusicPlayerFeed> feeds) throws RemoteException {
        // Only the list is sent, with no position.
        call(24, feeds);
    }

    public void insertAllTracks(List<MusicPlayerFeed> feeds, int index) throws RemoteException {
        call(25, feeds, index);
    }

    public String getSourceType() throws RemoteException {
        return call(26).readString();
    }

    public void moveQueueItem(int from, int to) throws RemoteException {
        // from, then to, as two ints.
        call(27, from, to);
    }

    public void removeQueueItem(int index) throws RemoteException {
        call(28, index);
    }

    public void setCurrentUrl(String url) throws RemoteException {
        call(29, url);
    }

    public boolean isBuffering() throws RemoteException {
        return call(30).readInt() != 0;
    }

    public String getAudioQuality() throws RemoteException {
        return call(31).readString();
    }

    public boolean isShuffling() throws RemoteException {
        return call(32).readInt() != 0;
    }

    public String getStatusText() throws RemoteException {
        return call(33).readString();
    }

    public String getStreamFormat() throws RemoteException {
        return call(34).readString();
    }

    public String getDeviceName() throws RemoteException {
        return call(35).readString();
    }

    public int getSessionId() throws RemoteException {
        return call(36).readInt();
    }

    public void moveToNext() throws RemoteException {
        call(37);
    }

    public void releaseAudioFocus() throws RemoteException {
        call(38);
    }

    public boolean isShuffleEnabled() throws RemoteException {
        return call(39).readInt() != 0;
    }

    public boolean isPlaying() throws RemoteException {
        return call(40).readInt() != 0;
    }

    public boolean isCrossfadeEnabled() throws RemoteException {
        return call(41).readInt() != 0;
    }

    public boolean isScrobbling() throws RemoteException {
        return call(42).readInt() != 0;
    }

    public boolean isPrepared() throws RemoteException {
        return call(43).readInt() != 0;
    }

    public void moveToPrevious() throws RemoteException {
        call(44);
    }

    public void stopAndExit() throws RemoteException {
        call(45);
    }

    public void play() throws RemoteException {
        call(46);
    }

    public void playUrl(String track, int position) throws RemoteException {
        // The track string goes out before the int position.
        call(47, track, position);
    }

    public void clearQueue() throws RemoteException {
        call(48);
    }

    public void previous() throws RemoteException {
        call(49);
    }

    public void seekTo(int msec) throws RemoteException {
        call(50, msec);
    }

    public void setCrossfadeSeconds(int seconds) throws RemoteException {
        call(51, seconds);
    }

    public void setShuffleEnabled(boolean enabled) throws RemoteException {
        // The boolean travels as an int of 1 or 0.
        call(52, enabled);
    }

    public void removeFromQueue(String track) throws RemoteException {
        call(53, track);
    }

    public void setRepeatEnabled(boolean enabled) throws RemoteException {
        call(54, enabled);
    }

    public void insertTrack(String track, int position) throws RemoteException {
        call(55, track, position);
    }

    public boolean isPreparing() throws RemoteException {
        return call(56).readInt() != 0;
    }

    public void setShuffle(boolean enabled) throws RemoteException {
        call(57, enabled);
    }

    public void setRepeat(boolean enabled) throws RemoteException {
        call(58, enabled);
    }

    public void next() throws RemoteException {
        call(59);
    }

    public void skipToPosition(int index) throws RemoteException {
        // Code 60, the highest code this proxy sends.
        call(60, index);
    }
}
