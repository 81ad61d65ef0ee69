/*
 * Declares the control surface of an audio playback service: transport commands, queue edits,
 * shuffle, repeat and crossfade settings, state and track-detail queries, and callback
 * registration. Every method declares RemoteException because a caller may hold an
 * AudioServiceProxy talking to another process rather than the local object;
 * AudioServiceStub.asInterface decides which. AudioServiceStub.onTransact gives each method a
 * fixed transaction code and reads arguments in declaration order, so changing a signature here
 * needs a matching change in that dispatcher.
 */
package com.mad.tihh.mixtapes.services;

import android.os.IInterface;
import android.os.RemoteException;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

public interface IAudioService extends IInterface {
    boolean isPreparing() throws RemoteException;

    boolean isCrossfadeEnabled() throws RemoteException;

    boolean isPrepared() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    /**
     * pause and pause2 are separate calls with separate transaction codes, 3 and 4; nothing here
     * ties one to the other.
     */
    void pause() throws RemoteException;

    void pause2() throws RemoteException;

    int getState() throws RemoteException;

    int getBufferedPercent() throws RemoteException;

    boolean isShuffleEnabled() throws RemoteException;

    String getDeviceName() throws RemoteException;

    int getSessionId() throws RemoteException;

    void moveToNext() throws RemoteException;

    void releaseAudioFocus() throws RemoteException;

    void moveToPrevious() throws RemoteException;

    void stopAndExit() throws RemoteException;

    void play() throws RemoteException;

    void seekTo(int msec) throws RemoteException;

    void clearQueue() throws RemoteException;

    void previous() throws RemoteException;

    void removeQueueItem(int index) throws RemoteException;

    /**
     * The stub reads the track string before the position int, so the order of these parameters is
     * part of the wire contract.
     */
    void playUrl(String track, int position) throws RemoteException;

    void setShuffleEnabled(boolean enabled) throws RemoteException;

    void setRepeatEnabled(boolean enabled) throws RemoteException;

    void setShuffle(boolean enabled) throws RemoteException;

    void setCrossfadeSeconds(int seconds) throws RemoteException;

    /**
     * Arguments cross the binder in this order: from first, then to.
     */
    void moveQueueItem(int from, int to) throws RemoteException;

    /**
     * Same argument layout as playUrl, under a different transaction code.
     */
    void insertTrack(String track, int position) throws RemoteException;

    void removeFromQueue(String track) throws RemoteException;

    String getImageUrl() throws RemoteException;

    String getAlbumTitle() throws RemoteException;

    String getPlaylistName() throws RemoteException;

    String getArtistName() throws RemoteException;

    String getArtworkUrl() throws RemoteException;

    String getStreamUrl() throws RemoteException;

    int getDurationMs() throws RemoteException;

    int getPlaybackPosition() throws RemoteException;

    String getTrackStatus() throws RemoteException;

    String getTrackUri() throws RemoteException;

    int getCurrentIndex() throws RemoteException;

    boolean isScrobbling() throws RemoteException;

    boolean isPlaying2() throws RemoteException;

    String getTrackTitle() throws RemoteException;

    int getDuration() throws RemoteException;

    int getBitrate() throws RemoteException;

    String getLyrics() throws RemoteException;

    String getSourceType() throws RemoteException;

    void setRepeat(boolean enabled) throws RemoteException;

    boolean isBuffering() throws RemoteException;

    String getAudioQuality() throws RemoteException;

    boolean isShuffling() throws RemoteException;

    String getStatusText() throws RemoteException;

    String getStreamFormat() throws RemoteException;

    /**
     * Lists cross the binder as typed MusicPlayerFeed arrays, and the implementation receives a
     * newly built list rather than the caller's object.
     */
    void appendToQueue(List<MusicPlayerFeed> feeds) throws RemoteException;

    /**
     * The stub reads the whole list before the index.
     */
    void setPlaylist(List<MusicPlayerFeed> feeds, int index) throws RemoteException;

    void insertAllTracks(List<MusicPlayerFeed> feeds, int index) throws RemoteException;

    void setCurrentUrl(String url) throws RemoteException;

    void next() throws RemoteException;

    void skipToPosition(int index) throws RemoteException;

    /**
     * The callback crosses the binder as a binder object. The service sees an AudioCallback
     * rebuilt from it by AudioServiceCallbackStub.asInterface.
     */
    void registerCallback(AudioCallback callback) throws RemoteException;

    /**
     * Receives its argument the same way as registerCallback.
     */
    void unregisterCallback(AudioCallback callback) throws RemoteException;
}
