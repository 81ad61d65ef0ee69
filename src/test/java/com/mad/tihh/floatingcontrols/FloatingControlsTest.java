/*
 * Exercises the floating playback head under Robolectric. Setup builds the audio service, binds
 * PlaybackController to it, and plays one track that the shadow media player reports as three
 * minutes long. It then starts FloatingControlsService with the current track's image, artist and
 * title as extras. Tests feed touch events straight to the head's layout and check the activity it
 * opens, the window position it moves to, and the remove zone. Teardown destroys the head, then
 * unbinds, then destroys the player.
 */
package com.mad.tihh.floatingcontrols;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.PlaybackControllerTest;
import com.mad.tihh.mixtapes.services.ServiceBinding;

import java.time.Duration;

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
 * The floating controls as MainActivity starts them while a track plays: the head over other apps,
 * the full-screen controls it opens, and its drag gestures.
 */
@RunWith(RobolectricTestRunner.class)
public class FloatingControlsTest {
    private static final String URL = "http://mobile.livemixtapes.com/download/4041";

    private Application app;
    private AudioService player;
    private ServiceBinding binding;
    private FloatingControlsService head;

    @Before
    public void playAndStartTheHead() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Registers the track with the shadow player as 180000 ms long with no preparation delay,
        // which is where the 03:00 end time checked later comes from.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(180000, 0));
        player = Robolectric.buildService(AudioService.class).create().get();
        binding = PlaybackControllerTest.bindTo(player);
        // Idling the main looper delivers the binding callback before playback is requested.
        shadowOf(Looper.getMainLooper()).idle();
        PlaybackControllerTest.playOneTrack(URL);
        waitForPlaying(true);

        Intent start = new Intent(app, FloatingControlsService.class)
                .putExtra("com.mad.tihh.extra.floating_controls.image.small", PlaybackController.getImageUrl())
                .putExtra("com.mad.tihh.extra.floating_controls.artist", PlaybackController.getArtistName())
                .putExtra("com.mad.tihh.extra.floating_controls.song", PlaybackController.getTrackTitle());
        // startCommand(0, 1) delivers the start intent as start id 1, so the service has read the
        // track extras before any test touches it.
        head = Robolectric.buildService(FloatingControlsService.class, start).create().startCommand(0, 1).get();
    }

    @After
    public void stop() {
        head.onDestroy();
        PlaybackController.unbind(binding);
        player.onDestroy();
    }

    /**
     * Polls up to 1500 times, 20 ms apart (about 30 s), idling the main looper each round because
     * playback state changes arrive through it. The final assert turns a timeout into a test
     * failure.
     */
    private static void waitForPlaying(boolean playing) throws Exception {
        for (int i = 0; i < 1500 && PlaybackController.isPlaying() != playing; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(playing, PlaybackController.isPlaying());
    }

    /**
     * Down time and event time are both now, and meta state is 0. Each event goes straight to
     * fullScreenLayout, so no window dispatch is involved.
     */
    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        head.fullScreenLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void tapOpensControlsWhosePauseAndPlayReachThePlayer() throws Exception {
        // A down and an up at the same point with no move count as a tap, which starts
        // FloatingControls with the song title as an extra.
        touch(MotionEvent.ACTION_DOWN, 40, 120);
        touch(MotionEvent.ACTION_UP, 40, 120);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(FloatingControls.class.getName(), opened.getComponent().getClassName());
        assertEquals("Midnight Run", opened.getStringExtra("song"));

        FloatingControls controls = Robolectric.buildActivity(FloatingControls.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Kairo Banks", ((TextView) controls.findViewById(R.id.fullscreen_current_artist)).getText().toString());
        // The end time is the 180000 ms duration formatted as minutes and seconds.
        assertEquals("03:00", controls.endTimeView.getText().toString());

        controls.findViewById(R.id.full_screen_pause).performClick();
        waitForPlaying(false);
        assertEquals("Midnight Run", PlaybackController.getTrackTitle());

        controls.findViewById(R.id.full_screen_play).performClick();
        waitForPlaying(true);
    }

    @Test
    public void aSecondStartKeepsTheServiceSticky() {
        assertEquals(Service.START_STICKY, head.onStartCommand(new Intent(app, FloatingControlsService.class), 0, 2));
    }

    @Test
    public void dropReleasedOnTheLeftSlidesToTheEdgeAndLongPressThenDropOnRemoveStops() throws Exception {
        WindowManager.LayoutParams position = (WindowManager.LayoutParams) head.fullScreenLayout.getLayoutParams();
        touch(MotionEvent.ACTION_DOWN, 40, 120);
        touch(MotionEvent.ACTION_MOVE, 100, 160);
        touch(MotionEvent.ACTION_UP, 100, 160);
        // Moving from x 40 to x 100 shifts the window by 60 from its start at 0. Releasing on the
        // left then animates it back to x 0 within 600 ms.
        assertEquals(60, position.x);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(0, position.x);
        assertEquals(View.GONE, head.removeLayout.getVisibility());

        touch(MotionEvent.ACTION_DOWN, 40, 120);
        // Holding the head down for 650 ms without moving counts as a long press and shows the
        // remove target.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(650));
        assertTrue(head.removeShown);
        assertEquals(View.VISIBLE, head.removeLayout.getVisibility());
        // Using the screen height as y drags the head to the bottom edge, inside the remove zone.
        touch(MotionEvent.ACTION_MOVE, 40, head.screenSize.y);
        assertTrue(head.inRemoveZone);
        touch(MotionEvent.ACTION_UP, 40, head.screenSize.y);
        // Releasing inside the zone stops the service and hides the remove target again.
        assertEquals(FloatingControlsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(head.removeShown);
    }
}
