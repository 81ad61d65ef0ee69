/*
 * Receives IAudioService calls arriving over Binder and forwards each to the abstract methods a
 * concrete audio service implements. onTransact maps each fixed integer code to one method: it
 * checks the interface token, reads arguments from the incoming Parcel in declaration order, calls
 * the method, then writes a no-exception header followed by any result. asInterface is the
 * client-side entry, returning the local object when the binder lives in the same process and
 * wrapping any other binder in AudioServiceProxy. Codes and argument order form a wire contract
 * with whatever sends these transactions, so both sides must change together.
 */
package com.mad.tihh.mixtapes.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

/**
 * Subclasses supply every IAudioService method; this class only decodes transactions and routes
 * them to those methods.
 */
public abstract class AudioServiceStub extends Binder implements IAudioService {
    public AudioServiceStub() {
        // Registering this object under the descriptor lets queryLocalInterface in asInterface
        // hand back this same instance to in-process callers, who then call methods directly
        // instead of marshalling Parcels.
        attachInterface(this, "com.mad.tihh.mixtapes.services.IAudioService");
    }

    public static IAudioService asInterface(IBinder binder) {
        // A null binder yields null rather than a proxy, so callers must check the result.
        if (binder == null) {
            return null;
        }
        // Non-null only when the binder is a local object registered under this descriptor; the
        // instanceof test guards against some other type registered under the same string.
        IInterface iin = binder.queryLocalInterface("com.mad.tihh.mixtapes.services.IAudioService");
        if (iin != null && (iin instanceof IAudioService)) {
            return (IAudioService) iin;
        }
        // Any binder without a local registration is wrapped, so calls on the result may throw
        // RemoteException.
        return new AudioServiceProxy(binder);
    }

    public IBinder asBinder() {
        // The stub is its own binder, so the object handed out to bind to is this instance.
        return this;
    }

    /**
     * Each case returns true to report the code as handled. Boolean arguments arrive as ints where
     * any non-zero value means true, and boolean results go back as 1 or 0. enforceInterface
     * throws SecurityException when the caller's token names another interface, before any
     * argument is read.
     */
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

        // Reused across cases as both a decoded boolean argument and a boolean result; each case
        // sets it before use.
        boolean _result;
        switch (code) {
            // This code only asks for the interface descriptor, so it skips the token check and
            // the exception header and replies with the bare string.
            case 1598968902:
                reply.writeString("com.mad.tihh.mixtapes.services.IAudioService");
                return true;

            case 60:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // The index is passed through as read; any range handling is up to the
                // implementation.
                skipToPosition(data.readInt());
                reply.writeNoException();
                return true;

            case 59:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                next();
                reply.writeNoException();
                return true;

            case 58:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Example: a sender writing 2 or -1 still enables repeat here; only 0 disables it.
                if (0 != data.readInt()) {
                    _result = true;
                } else {
                    _result = false;
                }

                setRepeat(_result);
                reply.writeNoException();
                return true;

            case 57:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                if (0 != data.readInt()) {
                    _result = true;
                } else {
                    _result = false;
                }

                setShuffle(_result);
                reply.writeNoException();
                return true;

            case 56:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isPreparing();
                reply.writeNoException();
                // The no-exception header precedes the 1 or 0, so a reader must take them in that
                // order.
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 55:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // The string is read before the int, so the sender must write the track and then
                // the position.
                insertTrack(data.readString(), data.readInt());
                reply.writeNoException();
                return true;

            case 54:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                if (0 != data.readInt()) {
                    _result = true;
                } else {
                    _result = false;
                }

                setRepeatEnabled(_result);
                reply.writeNoException();
                return true;

            case 53:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Removes by track string, unlike case 28, which removes by index.
                removeFromQueue(data.readString());
                reply.writeNoException();
                return true;

            case 52:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                if (0 != data.readInt()) {
                    _result = true;
                } else {
                    _result = false;
                }

                setShuffleEnabled(_result);
                reply.writeNoException();
                return true;

            case 51:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Seconds arrive as a plain int with no bounds check in this layer.
                setCrossfadeSeconds(data.readInt());
                reply.writeNoException();
                return true;

            case 50:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                seekTo(data.readInt());
                reply.writeNoException();
                return true;

            case 49:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                previous();
                reply.writeNoException();
                return true;

            case 48:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                clearQueue();
                reply.writeNoException();
                return true;

            case 47:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Same layout as case 55: string first, then int.
                playUrl(data.readString(), data.readInt());
                reply.writeNoException();
                return true;

            case 46:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                play();
                reply.writeNoException();
                return true;

            case 45:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                stopAndExit();
                reply.writeNoException();
                return true;

            case 44:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                moveToPrevious();
                reply.writeNoException();
                return true;

            case 43:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isPrepared();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 42:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isScrobbling();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 41:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isCrossfadeEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 40:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isPlaying();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 39:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isShuffleEnabled();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 38:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                releaseAudioFocus();
                reply.writeNoException();
                return true;

            case 37:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                moveToNext();
                reply.writeNoException();
                return true;

            case 36:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Int results follow the no-exception header directly, as booleans do.
                int _int36 = getSessionId();
                reply.writeNoException();
                reply.writeInt(_int36);
                return true;

            case 35:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // String results may be null; writeString encodes null so that the reader gets
                // null back rather than an empty string.
                String _string35 = getDeviceName();
                reply.writeNoException();
                reply.writeString(_string35);
                return true;

            case 34:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string34 = getStreamFormat();
                reply.writeNoException();
                reply.writeString(_string34);
                return true;

            case 33:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string33 = getStatusText();
                reply.writeNoException();
                reply.writeString(_string33);
                return true;

            case 32:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isShuffling();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 31:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string31 = getAudioQuality();
                reply.writeNoException();
                reply.writeString(_string31);
                return true;

            case 30:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                _result = isBuffering();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 29:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                setCurrentUrl(data.readString());
                reply.writeNoException();
                return true;

            case 28:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                removeQueueItem(data.readInt());
                reply.writeNoException();
                return true;

            case 27:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Both ints are read as arguments in order, from then to.
                moveQueueItem(data.readInt(), data.readInt());
                reply.writeNoException();
                return true;

            case 26:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string26 = getSourceType();
                reply.writeNoException();
                reply.writeString(_string26);
                return true;

            case 25:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // The list is rebuilt element by element with MusicPlayerFeed.CREATOR and only
                // then is the insertion index read, so the sender writes the typed list before the
                // int.
                insertAllTracks(data.createTypedArrayList(MusicPlayerFeed.CREATOR), data.readInt());
                reply.writeNoException();
                return true;

            case 24:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Like case 25 but without an index; only the list is read.
                appendToQueue(data.createTypedArrayList(MusicPlayerFeed.CREATOR));
                reply.writeNoException();
                return true;

            case 23:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string23 = getLyrics();
                reply.writeNoException();
                reply.writeString(_string23);
                return true;

            case 22:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Same list-then-index layout as case 25, passed to setPlaylist.
                setPlaylist(data.createTypedArrayList(MusicPlayerFeed.CREATOR), data.readInt());
                reply.writeNoException();
                return true;

            case 21:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int21 = getBitrate();
                reply.writeNoException();
                reply.writeInt(_int21);
                return true;

            case 20:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int20 = getDuration();
                reply.writeNoException();
                reply.writeInt(_int20);
                return true;

            case 19:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string19 = getTrackTitle();
                reply.writeNoException();
                reply.writeString(_string19);
                return true;

            case 18:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int18 = getCurrentIndex();
                reply.writeNoException();
                reply.writeInt(_int18);
                return true;

            case 17:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string17 = getTrackUri();
                reply.writeNoException();
                reply.writeString(_string17);
                return true;

            case 16:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string16 = getTrackStatus();
                reply.writeNoException();
                reply.writeString(_string16);
                return true;

            case 15:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int15 = getPlaybackPosition();
                reply.writeNoException();
                reply.writeInt(_int15);
                return true;

            case 14:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int14 = getDurationMs();
                reply.writeNoException();
                reply.writeInt(_int14);
                return true;

            case 13:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string13 = getPlaylistName();
                reply.writeNoException();
                reply.writeString(_string13);
                return true;

            case 12:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string12 = getStreamUrl();
                reply.writeNoException();
                reply.writeString(_string12);
                return true;

            case 11:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string11 = getArtworkUrl();
                reply.writeNoException();
                reply.writeString(_string11);
                return true;

            case 10:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string10 = getArtistName();
                reply.writeNoException();
                reply.writeString(_string10);
                return true;

            case 9:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // isPlaying2 has its own code, separate from isPlaying in case 40, so mixing up
                // the two codes on either side changes which method runs.
                _result = isPlaying2();
                reply.writeNoException();
                reply.writeInt(_result ? 1 : 0);
                return true;

            case 8:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string8 = getAlbumTitle();
                reply.writeNoException();
                reply.writeString(_string8);
                return true;

            case 7:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                String _string7 = getImageUrl();
                reply.writeNoException();
                reply.writeString(_string7);
                return true;

            case 6:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int6 = getBufferedPercent();
                reply.writeNoException();
                reply.writeInt(_int6);
                return true;

            case 5:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                int _int5 = getState();
                reply.writeNoException();
                reply.writeInt(_int5);
                return true;

            case 4:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // pause2 likewise has its own code, distinct from pause in case 3.
                pause2();
                reply.writeNoException();
                return true;

            case 3:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                pause();
                reply.writeNoException();
                return true;

            case 2:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // The callback arrives as a strong binder reference and is converted before
                // unregisterCallback sees it; matching it to a registered callback is left to the
                // implementation.
                unregisterCallback(AudioServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            case 1:
                data.enforceInterface("com.mad.tihh.mixtapes.services.IAudioService");
                // Registration reads the same single-binder layout as case 2.
                registerCallback(AudioServiceCallbackStub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;

            default:
                // Unknown codes go to Binder's own handling, which returns false for codes it does
                // not recognise.
                return super.onTransact(code, data, reply, flags);
        }
    }
}
