/*
 * Implements the Binder wire format for AudioCallback on both ends. A client extends the stub and
 * registers it with the service. asInterface gives the other side either that object itself, when
 * both are in one process, or a Proxy that turns each call into a transaction. Codes 1 to 10 map
 * one-to-one onto the interface methods, and the order Proxy writes arguments in must match the
 * order onTransact reads them.
 */
package com.mad.tihh.mixtapes.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side Binder for AudioCallback. Subclasses implement the callbacks; onTransact unpacks each
 * call the service sends, and Proxy packs them when the client lives in another process.
 */
public abstract class AudioServiceCallbackStub extends Binder implements AudioCallback {
    /**
     * Must match the token Proxy writes and onTransact checks; a mismatch makes enforceInterface
     * throw.
     */
    private static final String DESCRIPTOR = "com.mad.tihh.mixtapes.services.AudioCallback";

    public AudioServiceCallbackStub() {
        // Registers this object, so queryLocalInterface in the same process returns it and calls
        // skip parcels entirely.
        attachInterface(this, DESCRIPTOR);
    }

    public static AudioCallback asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        // A binder from this process yields the stub itself; any other binder is wrapped in a
        // Proxy.
        IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
        if (iin instanceof AudioCallback) {
            return (AudioCallback) iin;
        }
        return new Proxy(binder);
    }

    public IBinder asBinder() {
        return this;
    }

    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // The system's descriptor query, answered before the range check because its code lies far
        // outside 1 to 10.
        if (code == INTERFACE_TRANSACTION) {
            reply.writeString(DESCRIPTOR);
            return true;
        }
        // Codes outside 1 to 10 go to Binder's own handling.
        if (code < 1 || code > 10) {
            return super.onTransact(code, data, reply, flags);
        }
        // Checked only for the ten known codes, after the range check.
        data.enforceInterface(DESCRIPTOR);
        switch (code) {
            case 1:
            case 2:
            case 3:
                // Codes 1 to 3 share one layout: four strings, an int duration, then the share
                // link. Java evaluates these declarators left to right, so the reads happen in
                // wire order.
                String title = data.readString(), albumTitle = data.readString(), artist = data.readString(), image = data.readString();
                int duration = data.readInt();
                String shareLink = data.readString();
                if (code == 1) {
                    onTrackCompleted(title, albumTitle, artist, image, duration, shareLink);
                } else if (code == 2) {
                    onNextTrack(title, albumTitle, artist, image, duration, shareLink);
                } else {
                    onTrackChanged(title, albumTitle, artist, image, duration, shareLink);
                }
                break;
            case 4:
                onWakeLockReleased();
                break;
            case 5:
                // Arguments are evaluated left to right, so position is read before duration.
                onProgressChanged(data.readInt(), data.readInt());
                break;
            case 6:
                // The boolean comes first as an int, nonzero meaning true, and then the title and
                // album title.
                onMetaChanged(data.readInt() != 0, data.readString(), data.readString());
                break;
            case 7:
                onShuffleChanged(data.readInt() != 0);
                break;
            case 8:
                onRepeatChanged(data.readInt() != 0);
                break;
            case 9:
                onLoadingStarted();
                break;
            // Only code 10 reaches this branch, since the range check rejected every other code.
            default:
                onServiceStarted(data.readInt() != 0);
                break;
        }
        // Writes the success header that Proxy.call consumes with readException; a callback that
        // throws never reaches this line.
        reply.writeNoException();
        return true;
    }

    /**
     * Used when the client's binder lives in another process. Each method sends its code and
     * arguments and waits for the reply.
     */
    private static final class Proxy implements AudioCallback {
        private final IBinder remote;

        Proxy(IBinder remote) {
            this.remote = remote;
        }

        public IBinder asBinder() {
            return remote;
        }

        /**
         * Writes the descriptor and the arguments in order (booleans as 1 or 0) and sends the call.
         */
        private void call(int code, Object... args) throws RemoteException {
            Parcel data = Parcel.obtain();
            Parcel reply = Parcel.obtain();
            try {
                // The token goes first so enforceInterface on the other side can check it before
                // any argument is read.
                data.writeInterfaceToken(DESCRIPTOR);
                AudioServiceProxy.writeArgs(data, args);
                // Flags 0 makes this a blocking two-way call, and readException rethrows any
                // exception the other side reported.
                remote.transact(code, data, reply, 0);
                reply.readException();
            } finally {
                // Both parcels are recycled even when transact or readException throws, since no
                // callback returns a value from the reply.
                reply.recycle();
                data.recycle();
            }
        }

        public void onTrackCompleted(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException {
            // duration is autoboxed to an Integer, so writeArgs writes it as an int between the
            // image and the share link.
            call(1, title, albumTitle, artist, image, duration, shareLink);
        }

        public void onNextTrack(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException {
            call(2, title, albumTitle, artist, image, duration, shareLink);
        }

        public void onTrackChanged(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException {
            call(3, title, albumTitle, artist, image, duration, shareLink);
        }

        public void onWakeLockReleased() throws RemoteException {
            call(4);
        }

        public void onProgressChanged(int position, int duration) throws RemoteException {
            call(5, position, duration);
        }

        /**
         * Written as int, string, string, matching case 6.
         */
        public void onMetaChanged(boolean pauseLocked, String title, String albumTitle) throws RemoteException {
            call(6, pauseLocked, title, albumTitle);
        }

        public void onShuffleChanged(boolean shuffle) throws RemoteException {
            call(7, shuffle);
        }

        public void onRepeatChanged(boolean repeat) throws RemoteException {
            call(8, repeat);
        }

        public void onLoadingStarted() throws RemoteException {
            call(9);
        }

        public void onServiceStarted(boolean pendingStart) throws RemoteException {
            // Code 10, the only code that reaches the default branch on the receiving side.
            call(10, pendingStart);
        }
    }
}
