/*
 * Each test feeds tracks to PlaybackController's static queue and drains the service's handler
 * looper and the main looper. It then reads the controller's state and the shadow MediaPlayer's
 * data source. A fresh service is created and bound before each test and is unbound and destroyed
 * after it. bindService registers every URL in URLS with ShadowMediaPlayer, and tests that need
 * failures register those sources again with other media info or an exception. Commands arrive
 * through controller calls, broadcasts, media button events, notification buttons and a phone
 * call, and each one is followed by settle.
 */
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
import android.media.AudioManager;
import android.os.IBinder;
import android.app.Notification;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.support.v4.media.MediaMetadataCompat;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.phonestatelistener.PhoneStateListenerReceiver;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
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
import org.robolectric.util.ReflectionHelpers;

/**
 * Drives the audio service the way the screens do: bound through PlaybackController, with
 * Robolectric's MediaPlayer as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackControllerTest {
    /**
     * There are three sources, so playTracks can build at most three tracks; a larger count reads
     * past the array.
     */
    private static final String[] URLS = {
            "http://mobile.livemixtapes.com/download/1011",
            "http://mobile.livemixtapes.com/download/1012",
            "http://mobile.livemixtapes.com/download/1013"};

    private AudioService service;
    private ServiceBinding binding;
    /**
     * Filled from service callbacks; a copy-on-write list tolerates adds and reads from different
     * threads.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @Before
    public void bindService() {
        for (String url : URLS) {
            // MediaInfo(180000, 0) gives a 180000 ms duration and no preparation delay, so prepare
            // completes as soon as the looper runs.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        }
        service = Robolectric.buildService(AudioService.class).create().get();
        binding = bindTo(service);
        // Delivers the bind so the controller holds the service before any test uses it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays a one-track queue ("Midnight Run" from Night Shift) streamed from the url, as a tape's play does. */
    public static void playOneTrack(String url) {
        MusicPlayerFeed track = new MusicPlayerFeed();
        track.setTitle("Midnight Run");
        track.setArtist("Kairo Banks");
        track.setAlbumTitle("Night Shift");
        track.setType("mixtape");
        track.setContentSource("lm");
        track.setLink(url);
        ArrayList<MusicPlayerFeed> tracks = new ArrayList<>();
        tracks.add(track);
        // Only hands the queue to the controller; nothing here runs the loopers, so callers settle
        // themselves.
        PlaybackController.setPlaylist(tracks, 0);
    }

    /** Hands the service to whoever binds it, then binds the controller to it from an activity, as the screens do. */
    public static ServiceBinding bindTo(AudioService service) {
        Application app = RuntimeEnvironment.getApplication();
        // Any bindService for the AudioService component now connects to this instance's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), service.onBind(new Intent()));
        // The activity is built but not created; it serves only as the context to bind from. The
        // connection does nothing, and the returned ServiceBinding is what unbind takes.
        return PlaybackController.bind(new WeakReference<Context>(Robolectric.buildActivity(Activity.class).get()),
                new WeakReference<ServiceConnection>(new ServiceConnection() {
                    public void onServiceConnected(ComponentName name, IBinder binder) {
                    }

                    public void onServiceDisconnected(ComponentName name) {
                    }
                }));
    }

    @After
    public void unbindService() {
        // Unbinds first, then destroys the service, so the next test binds to a new instance.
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
            // Track i streams URLS[i], and titles run "Track 0", "Track 1", and so on, so tests
            // can tell which one is current.
            track.setLink(URLS[i]);
            tracks.add(track);
        }
        PlaybackController.setPlaylist(tracks, index);
        settle();
    }

    private void settle() {
        // Work passes back and forth between the service's handler thread and the main thread, so
        // both loopers are drained in turn three times rather than once.
        for (int i = 0; i < 3; i++) {
            shadowOf(service.handler.getLooper()).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String playingUrl() {
        // Returns the data source last set on the player, as a string comparable with
        // DataSource.toDataSource(url).toString().
        return shadowOf(service.mediaPlayer).getDataSource().toString();
    }

    @Test
    public void playsTheQueueAndMovesThroughIt() throws Exception {
        // Only onTrackChanged is recorded; the other callbacks are no-ops.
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
        // Index 0 was chosen, so the first URL is the source set on the player and it is playing.
        assertEquals(DataSource.toDataSource(URLS[0]).toString(), playingUrl());
        assertTrue(PlaybackController.isPlaying());
        assertEquals("Track 0", PlaybackController.getTrackTitle());

        PlaybackController.next();
        settle();
        assertEquals(1, PlaybackController.getCurrentIndex());
        assertEquals(DataSource.toDataSource(URLS[1]).toString(), playingUrl());
        // Moving to the next track fires onTrackChanged on the registered callback.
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
        // The asserted value equals the 180000 ms duration given to every URL in bindService.
        assertEquals(180000, PlaybackController.getPlaybackPositionMin());

        PlaybackController.seekTo(30000);
        settle();
        // The seek is applied on the service thread, so it is read back only after settle.
        assertEquals(30000, PlaybackController.getPlaybackPosition());
    }

    @Test
    public void repeatReplaysAndShuffleMovesToAnUnplayedTrack() throws Exception {
        playTracks(2, 0);
        PlaybackController.setRepeat(true);
        PlaybackController.next();
        settle();
        // With repeat on, next replays the current track instead of moving on, so the index stays
        // 0.
        assertEquals(0, PlaybackController.getCurrentIndex());

        PlaybackController.setShuffle(true);
        assertTrue(PlaybackController.isShuffling());
        // With two tracks the only unplayed one is index 1; the draw is random, so try several.
        for (int i = 0; i < 8; i++) {
            PlaybackController.skipToPosition(0);
            settle();
            // Shuffle is set again on each pass after the skip back to index 0, and repeat is
            // still on from above; if the draw could return index 0, eight passes all landing on 1
            // would have a chance of (1/2)^8 = 1/256.
            PlaybackController.setShuffle(true);
            PlaybackController.next();
            settle();
            assertEquals(1, PlaybackController.getCurrentIndex());
        }
    }

    @Test
    public void nextWrapsAtTheEndOrRepeatsAndQueueEditsKeepThePlayingIndex() throws Exception {
        playTracks(3, 2);
        PlaybackController.setRepeat(true);
        PlaybackController.next();
        settle();
        // At the last index with repeat on, next stays at 2.
        assertEquals(2, PlaybackController.getCurrentIndex());
        PlaybackController.setRepeat(false);
        PlaybackController.next();
        settle();
        // With repeat off, next from the last index wraps to 0.
        assertEquals(0, PlaybackController.getCurrentIndex());

        // Moving index 1 to 2 gives the order Track 0, Track 2, Track 1, and leaves the playing
        // track at index 0.
        PlaybackController.moveQueueItem(1, 2);
        assertEquals(0, PlaybackController.getCurrentIndex());
        assertEquals("Track 0", PlaybackController.getTrackTitle());
        // Removes the playing track, so the queue becomes Track 2, Track 1 and playback goes on
        // with Track 2, which the status text shows.
        PlaybackController.removeFromQueue(0);
        settle();
        assertTrue(PlaybackController.isPlaying());
        assertFalse(PlaybackController.getStatusText().contains("Track 0"));
        assertTrue(PlaybackController.getStatusText().contains("Track 2"));
    }

    @Test
    public void shufflePlaysEveryTrackBeforeRepeatingOne() throws Exception {
        playTracks(3, 0);
        // Runs six rounds; each re-enables shuffle, notes the current index and takes two nexts.
        // All three indices must differ, so no track comes back before the other two have played.
        for (int round = 0; round < 6; round++) {
            PlaybackController.setShuffle(true);
            HashSet<Integer> played = new HashSet<>();
            played.add(PlaybackController.getCurrentIndex());
            for (int i = 0; i < 2; i++) {
                PlaybackController.next();
                settle();
                played.add(PlaybackController.getCurrentIndex());
            }
            assertEquals(3, played.size());
        }
    }

    @Test
    public void aTrackWhoseUrlsAllFailIsSkippedByTheRetryLadder() throws Exception {
        String[] retries = {"http://mobile.livemixtapes.com/play/1011", "http://www.livemixtapes.com/download/1011"};
        for (String url : retries) {
            // A preparation delay of -1 is set for these sources and for URLS[0], replacing its
            // entry from bindService; the test then fires each failure itself through the error
            // listener.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, -1));
        }
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URLS[0]), new ShadowMediaPlayer.MediaInfo(180000, -1));
        playTracks(2, 0);
        List<String> tried = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            tried.add(playingUrl());
            // Error codes 1 and -1004 are MediaPlayer.MEDIA_ERROR_UNKNOWN and MEDIA_ERROR_IO.
            shadowOf(service.mediaPlayer).invokeErrorListener(1, -1004);
            settle();
        }
        // tried[0] is the track's own URL, and the next two sources tried are the retry URLs in
        // order; after the fourth error the service has left track 0 for track 1, whose source
        // prepares normally.
        assertEquals(DataSource.toDataSource(retries[0]).toString(), tried.get(1));
        assertEquals(DataSource.toDataSource(retries[1]).toString(), tried.get(2));
        assertEquals(1, PlaybackController.getCurrentIndex());
        assertEquals(DataSource.toDataSource(URLS[1]).toString(), playingUrl());
        assertTrue(PlaybackController.isPlaying());
    }

    @Test
    public void commandBroadcastsMediaKeysAndCallsReachThePlayer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        playTracks(3, 0);
        // A broadcast with the service's NEXT action advances the queue like
        // PlaybackController.next.
        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.NEXT"));
        settle();
        assertEquals(1, PlaybackController.getCurrentIndex());

        MediaSessionCallback session = new MediaSessionCallback(service);
        session.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_NEXT));
        // A down and up pair of the same key advances only once, from index 1 to 2.
        session.onMediaButtonEvent(key(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MEDIA_NEXT));
        settle();
        assertEquals(2, PlaybackController.getCurrentIndex());
        session.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        settle();
        assertEquals(1, PlaybackController.getCurrentIndex());
        session.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        settle();
        assertFalse(PlaybackController.isPlaying());
        // HEADSETHOOK toggles like PLAY_PAUSE, so it resumes the track paused just above.
        session.onMediaButtonEvent(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_HEADSETHOOK));
        settle();
        assertTrue(PlaybackController.isPlaying());

        // The receiver runs first, with a bare phone state intent; the ringing state is then set
        // on the shadow TelephonyManager, and playback is expected to stop once the loopers run.
        new PhoneStateListenerReceiver().onReceive(app, new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setCallState(TelephonyManager.CALL_STATE_RINGING, "5550100");
        settle();
        assertFalse(PlaybackController.isPlaying());
    }

    @Test
    public void theMuteMediaKeyMutesTheMusicStreamAndASecondPressUnmutesIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        playTracks(1, 0);
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
        // The media button intent is sent as a broadcast, not to the session; the first press
        // mutes STREAM_MUSIC, and a second press with the same key unmutes it.
        app.sendBroadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_MUTE));
        settle();
        assertTrue(audio.isStreamMute(AudioManager.STREAM_MUSIC));

        app.sendBroadcast(key(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_MUTE));
        settle();
        assertFalse(audio.isStreamMute(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void aTrackWhoseSourceCannotBeSetLeavesTheControlsUnlocked() throws Exception {
        // setDataSource throws for this URL, so the track never prepares; the service must end up
        // neither playing nor preparing.
        ShadowMediaPlayer.addException(DataSource.toDataSource(URLS[0]), new IOException("unreachable"));
        playTracks(1, 0);
        assertFalse(PlaybackController.isPlaying());
        assertFalse(PlaybackController.isPreparing());
    }

    @Test
    public void playingPublishesLockScreenMetadataNowPlayingAndNotification() throws Exception {
        playTracks(2, 0);
        // Robolectric's session controller does not echo metadata back, so it is read where the session keeps it.
        Object session = ReflectionHelpers.getField(service.mediaSession, "mImpl");
        MediaMetadataCompat meta = ReflectionHelpers.getField(session, "mMetadata");
        assertEquals("Track 0", meta.getString(MediaMetadataCompat.METADATA_KEY_TITLE));
        boolean announced = false;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            // Accumulates over every broadcast sent so far, so any metachanged intent whose track
            // extra is "Track 0" counts.
            announced |= "com.android.music.metachanged".equals(sent.getAction())
                    && "Track 0".equals(sent.getStringExtra("track"));
        }
        assertTrue(announced);
        Notification shown = shadowOf(service).getLastForegroundNotification();
        // Applying the foreground notification's RemoteViews inflates its buttons, and clicking
        // them drives the service like the other commands.
        View buttons = shown.contentView.apply(service, new FrameLayout(service));
        buttons.findViewById(R.id.notification_base_next).performClick();
        settle();
        assertEquals(1, PlaybackController.getCurrentIndex());
        buttons.findViewById(R.id.notification_base_play_pause).performClick();
        settle();
        assertFalse(PlaybackController.isPlaying());
    }

    private static Intent key(int action, int code) {
        // Wraps a KeyEvent in an ACTION_MEDIA_BUTTON intent under EXTRA_KEY_EVENT, the form used
        // both for the session callback and for the broadcast tests.
        return new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, code));
    }
}
