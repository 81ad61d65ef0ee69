package com.mad.tihh.mixtapes.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Drives the audio service the way the screens do: bound through PlaybackController, with
 * Robolectric's MediaPlayer as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    private static final String[] URLS = {
            "http://mobile.livemixtapes.com/download/1011",
            "http://mobile.livemixtapes.com/download/1012",
            "http://mobile.livemixtapes.com/download/1013"};

    private AudioService service;
    private ServiceBinding binding;
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void bindService() {
        for (String url : URLS) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        service = Robolectric.buildService(AudioService.class).create().get();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        binding = PlaybackController.bind(new WeakReference<Context>(Robolectric.buildActivity(Activity.class).get()),
                new WeakReference<ServiceConnection>(new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void unbindService() {
        PlaybackController.unbind(binding);
        service.onDestroy();
    }

    /**
     * Hands the tracks to the service and waits until the player thread has prepared and started the
     * one at index.
     */
    private void playTracks(int count, int index) throws Exception {
        ArrayList<MusicPlayerFeed> tracks = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            MusicPlayerFeed track = new MusicPlayerFeed();
            track.setTitle("Track " + i);
            track.setAlbumTitle("Album");
            track.setType("mixtape");
            track.setContentSource("lm");
            track.setLink(URLS[i]);
            tracks.add(track);
        }
        PlaybackController.setPlaylist(tracks, index);
        settle();
    }

    private void settle() {
        for (int i = 0; i < 3; i++) {
            shadowOf(service.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String playingUrl() {
        return shadowOf(service.mediaPlayer).getDataSource().toString();
    }

    @Test
    public void playsTheQueueAndMovesThroughIt() throws Exception {
        PlaybackController.service.registerCallback(new AudioServiceCallbackStub() {
            public void onTrackCompleted(String title, String albumTitle, String artist, String image, int duration, String shareLink) {
            }

            public void onNextTrack(String title, String albumTitle, String artist, String image, int duration, String shareLink) {
            }

            public void onTrackChanged(String title, String albumTitle, String artist, String image, int duration, String shareLink) {
                events.add("onTrackChanged");
            }

            public void onWakeLockReleased() {
            }

            public void onProgressChanged(int position, int duration) {
            }

            public void onMetaChanged(boolean pauseLocked, String title, String albumTitle) {
            }

            public void onShuffleChanged(boolean shuffle) {
            }

            public void onRepeatChanged(boolean repeat) {
            }

            public void onLoadingStarted() {
            }

            public void onServiceStarted(boolean pendingStart) {
            }
        });
        playTracks(3, 0);
        assertEquals(DataSource.toDataSource(URLS[0]).toString(), playingUrl());
        assertTrue(PlaybackController.isPlaying());
        assertEquals("Track 0", PlaybackController.getTrackTitle());

        PlaybackController.next();
        settle();
        assertEquals(1, PlaybackController.getCurrentIndex());
        assertEquals(DataSource.toDataSource(URLS[1]).toString(), playingUrl());
        assertTrue(events.contains("onTrackChanged"));

        PlaybackController.previous();
        settle();
        assertEquals(0, PlaybackController.getCurrentIndex());
        assertTrue(PlaybackController.isPlaying());
    }

    @Test
    public void pausesResumesAndSeeks() throws Exception {
        playTracks(2, 0);
        PlaybackController.pause();
        settle();
        assertFalse(PlaybackController.isPlaying());

        PlaybackController.play();
        settle();
        assertTrue(PlaybackController.isPlaying());
        assertEquals(180000, PlaybackController.getPlaybackPositionMin());

        PlaybackController.seekTo(30000);
        settle();
        assertEquals(30000, PlaybackController.getPlaybackPosition());
    }

    @Test
    public void repeatReplaysAndShuffleMovesToAnUnplayedTrack() throws Exception {
        playTracks(2, 0);
        PlaybackController.setRepeat(true);
        PlaybackController.next();
        settle();
        assertEquals(0, PlaybackController.getCurrentIndex());

        PlaybackController.setShuffle(true);
        assertTrue(PlaybackController.isShuffling());
        // With two tracks the only unplayed one is index 1; the draw is random, so try several.
        for (int i = 0; i < 8; i++) {
            PlaybackController.skipToPosition(0);
            settle();
            PlaybackController.setShuffle(true);
            PlaybackController.next();
            settle();
            assertEquals(1, PlaybackController.getCurrentIndex());
        }
    }
}
