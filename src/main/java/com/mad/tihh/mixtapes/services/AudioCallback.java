/*
 * Declares the ten calls the audio service makes on each registered client.
 * AudioServiceCallbackStub gives each method the transaction code of its position, from 1 for
 * onTrackCompleted through 10 for onServiceStarted.
 */
package com.mad.tihh.mixtapes.services;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callback interface the audio service broadcasts to its clients (AudioServiceHandler messages 3
 * to 12). Transaction codes are fixed in AudioServiceCallbackStub.
 */
public interface AudioCallback extends IInterface {
    /**
     * The three track methods share one argument order, which the stub reads back for codes 1 to
     * 3.
     */
    void onTrackCompleted(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException;

    void onNextTrack(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException;

    void onTrackChanged(String title, String albumTitle, String artist, String image, int duration, String shareLink) throws RemoteException;

    void onWakeLockReleased() throws RemoteException;

    void onProgressChanged(int position, int duration) throws RemoteException;

    /**
     * pauseLocked travels ahead of the two strings, as an int of 1 or 0.
     */
    void onMetaChanged(boolean pauseLocked, String title, String albumTitle) throws RemoteException;

    void onShuffleChanged(boolean shuffle) throws RemoteException;

    void onRepeatChanged(boolean repeat) throws RemoteException;

    void onLoadingStarted() throws RemoteException;

    void onServiceStarted(boolean pendingStart) throws RemoteException;
}
