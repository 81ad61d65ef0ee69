package com.mad.tihh.mixtapes.services;

import android.os.IInterface;
import android.os.RemoteException;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.List;

/**
 * Remote interface of the audio service, called across processes through Binder. Any method can
 * throw RemoteException when the call fails across the process boundary. Each method's transaction
 * code is fixed in AudioServiceStub.onTransact, and a caller must send the same codes.
 */
public interface IAudioService extends IInterface {
    boolean isLooping() throws RemoteException;

    boolean isCrossfadeEnabled() throws RemoteException;

    boolean isMuted() throws RemoteException;

    boolean isRepeatEnabled() throws RemoteException;

    void play() throws RemoteException;

    void pause2() throws RemoteException;

    int getState() throws RemoteException;

    int getBufferedPercent() throws RemoteException;

    boolean isShuffleEnabled() throws RemoteException;

    String getDeviceName() throws RemoteException;

    int getSessionId() throws RemoteException;

    void stopPlayback() throws RemoteException;

    void releaseAudioFocus() throws RemoteException;

    void next() throws RemoteException;

    void previous() throws RemoteException;

    void stop() throws RemoteException;

    void skipToIndex(int index) throws RemoteException;

    void clearQueue() throws RemoteException;

    void shuffleQueue() throws RemoteException;

    void setRepeatMode(int mode) throws RemoteException;

    void enqueueTrack(String track, int position) throws RemoteException;

    void setShuffleEnabled(boolean enabled) throws RemoteException;

    void setRepeatEnabled(boolean enabled) throws RemoteException;

    void setCrossfadeEnabled(boolean enabled) throws RemoteException;

    void setCrossfadeSeconds(int seconds) throws RemoteException;

    /**
     * Arguments cross the binder in this order: band first, then level.
     */
    void setEqualizerBand(int band, int level) throws RemoteException;

    void insertTrack(String track, int position) throws RemoteException;

    void removeFromQueue(String track) throws RemoteException;

    String getTrackTitle() throws RemoteException;

    String getTrackArtist() throws RemoteException;

    String getTrackId() throws RemoteException;

    String getAlbumName() throws RemoteException;

    String getArtworkUrl() throws RemoteException;

    String getStreamUrl() throws RemoteException;

    int getDurationMs() throws RemoteException;

    int getPositionMs() throws RemoteException;

    String getTrackStatus() throws RemoteException;

    String getErrorMessage() throws RemoteException;

    int getQueueIndex() throws RemoteException;

    boolean isScrobbling() throws RemoteException;

    boolean isPlaying2() throws RemoteException;

    String getPlaylistName() throws RemoteException;

    int getRepeatMode() throws RemoteException;

    int getBitrate() throws RemoteException;

    String getLyrics() throws RemoteException;

    String getCoverArtPath() throws RemoteException;

    void setScrobbling(boolean enabled) throws RemoteException;

    boolean isBuffering() throws RemoteException;

    String getAudioQuality() throws RemoteException;

    boolean isDownloading() throws RemoteException;

    String getStatusText() throws RemoteException;

    String getStreamFormat() throws RemoteException;

    /**
     * The feeds are written as a typed list and rebuilt on the service side through
     * MusicPlayerFeed.CREATOR.
     */
    void setPlaylist(List<MusicPlayerFeed> feeds) throws RemoteException;

    void setPlaylistAt(List<MusicPlayerFeed> feeds, int index) throws RemoteException;

    void insertAllTracks(List<MusicPlayerFeed> feeds, int index) throws RemoteException;

    void setCurrentUrl(String url) throws RemoteException;

    /**
     * The callback crosses the binder as a binder object. The service sees an AudioCallback
     * rebuilt from it by AudioCallbackStub.asInterface.
     */
    void registerCallback(AudioCallback callback) throws RemoteException;

    void unregisterCallback(AudioCallback callback) throws RemoteException;
}
