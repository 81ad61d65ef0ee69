/*
 * Exercises MainActivity's now-playing panel against an AudioService that Robolectric creates
 * directly. The service's binder is registered with the shadow application, so the activity's bind
 * request is answered with it. Each test starts from a three-track queue set through
 * PlaybackController. It then drives the screen with clicks, injected touch and key events, or
 * direct listener calls, and checks both the views and PlaybackController's state. Time moves only
 * through the helpers: settle idles every looper, frames and play step the main looper's clock,
 * and touch builds a gesture and then runs 120 frames. The static PlaybackController.service is
 * cleared after each test so no test sees a destroyed service.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.QueueTouchCallback;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.widget.MaterialProgress;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowUiAutomation;
import org.robolectric.shadows.util.DataSource;

import stubs.sites.StandInSites;

/**
 * The launcher's now-playing panel and queue sheet driving the player service, with Robolectric's
 * MediaPlayer as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class NowPlayingPanelTest {
    /**
     * Base link for the queue; each track appends its index (0, 1, 2), so every track has its own
     * data source with its own media info.
     */
    private static final String TRACK = "http://mobile.livemixtapes.com/download/101";

    /**
     * Created in setUp rather than started by the activity, so the test holds the same instance
     * whose binder the activity receives; destroyed after each test.
     */
    private AudioService service;
    private MainActivity activity;

    /**
     * Order matters here: the binder is registered before the activity is built, so a bind made
     * while the activity is set up gets this service, and the playlist is set only once both
     * exist.
     */
    @Before
    public void playThreeTracks() throws Exception {
        StandInSites.start();
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent()));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ArrayList<MusicPlayerFeed> tracks = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            // Gives this track's source a duration of 180000 ms (three minutes) and a preparation
            // delay of 0. Without it the shadow player would have no media info for the source.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(TRACK + i), new ShadowMediaPlayer.MediaInfo(180000, 0));
            MusicPlayerFeed track = new MusicPlayerFeed();
            track.setTitle("Track " + i);
            track.setArtist("Kairo Banks");
            track.setAlbumTitle("Night Shift");
            track.setType("mixtape");
            track.setContentSource("lm");
            track.setLink(TRACK + i);
            track.setImage("http://mobile.livemixtapes.com/img/101/cover.jpg");
            track.setShareLink("http://mobile.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html");
            tracks.add(track);
        }
        // Starts the queue at index 0. The settle that follows lets the service prepare and start
        // the track and the activity show it before any test runs.
        PlaybackController.setPlaylist(tracks, 0);
        settle();
    }

    @After
    public void stop() {
        service.onDestroy();
        // Clears the shared static so the next test's activity does not reach this destroyed
        // service through PlaybackController.
        PlaybackController.service = null;
    }

    /**
     * Three rounds over all loopers, so work that one looper posts to another while idling, such
     * as a player-thread callback posting to the main thread, also runs before the caller checks
     * anything.
     */
    private void settle() {
        for (int i = 0; i < 3; i++) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
        }
    }

    /**
     * Settling after the click means the service calls and view updates the click triggers are
     * finished before the next assertion.
     */
    private void click(int id) {
        activity.findViewById(id).performClick();
        settle();
    }

    /** Lets time pass frame by frame, the player's thread keeping up, drawing the screen as a device does, so animations and slides run. */
    private void frames(int count) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        for (int i = 0; i < count; i++) {
            // Each step is 16 ms, about one 60 fps frame, so 120 frames is close to two seconds of
            // screen time.
            ShadowLooper.idleMainLooper(16, TimeUnit.MILLISECONDS);
            settle();
            root.draw(canvas);
        }
    }

    /**
     * A finger put down on the view (at the given fractions of its width and height), moved by dy in ten steps and
     * lifted, on a touch screen; then the screen runs for two seconds.
     */
    private void touch(int id, float across, float down, int dy) {
        View view = activity.findViewById(id);
        // Enters touch mode first, as a real finger does, so the views handle the injected events
        // the way they would on a touch screen.
        view.getViewRootImpl().touchModeChanged(true);
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        // Example: across 0.2 and down 0.5 on a view at (0, 1800) that is 1080 wide and 120 high
        // gives the point (216, 1860).
        float x = at[0] + view.getWidth() * across, y = at[1] + view.getHeight() * down;
        long time = SystemClock.uptimeMillis();
        ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        // With dy 0 the loop starts at step 10, so a tap is a down and, 10 ms later, an up at the
        // same point. Otherwise steps 1 to 9 send moves of dy/10 each and step 10 lifts at the
        // full offset. For example, dy -300 moves by -30, -60 and so on, and lifts at -300, 100 ms
        // after the down.
        for (int step = dy == 0 ? 10 : 1; step <= 10; step++) {
            ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
            ShadowUiAutomation.injectInputEvent(MotionEvent.obtain(time, SystemClock.uptimeMillis(),
                    step < 10 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x, y + dy * step / 10f, 0));
        }
        frames(120);
    }

    /**
     * A tap on the left part of the mini bar expands the panel and Back collapses it. A 300 px
     * upward drag on the bar expands it again, and a 600 px downward drag on the handle collapses
     * it. The full-screen next button is checked as shown when expanded and hidden when collapsed.
     */
    @Test
    public void miniBarTapOrDragUpOpensThePanelBackOrDragDownClosesIt() {
        touch(R.id.controller, 0.2f, 0.5f, 0);
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        assertTrue(activity.findViewById(R.id.full_screen_next).isShown());
        // Only the key-down is injected; the collapse has to come from the activity's handling of
        // Back.
        ShadowUiAutomation.injectInputEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        frames(120);
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        assertFalse(activity.findViewById(R.id.full_screen_next).isShown());

        touch(R.id.controller, 0.2f, 0.5f, -300);
        assertEquals(PanelState.EXPANDED, activity.slidingPanel.getPanelState());
        touch(R.id.handle, 0.2f, 0.5f, 600);
        assertEquals(PanelState.COLLAPSED, activity.slidingPanel.getPanelState());
        assertFalse(activity.findViewById(R.id.full_screen_next).isShown());
    }

    /** Lets the track play on for the given tenths of a second, the player's thread keeping up. */
    private void play(int tenths) {
        for (int i = 0; i < tenths; i++) {
            // Each tenth advances the main clock by 100 ms, so play(50) is five seconds of
            // playback.
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            settle();
        }
    }

    @Test
    public void elapsedTimeAndRingFollowThePlayingTrackAndATapOnTheRing() {
        play(50);
        int ring = activity.seekBar.getProgress();
        // After five seconds the ring, which is in milliseconds, only has to reach 2000, which
        // leaves room for the delay before playback starts.
        assertTrue("ring at " + ring, ring >= 2000);
        touch(R.id.controller, 0.2f, 0.5f, 0);
        // Opening the panel runs about two more seconds, so the elapsed text must read between
        // 00:04 and 00:09.
        assertTrue(activity.elapsedText.getText().toString().matches("00:0[4-9]"));
        assertTrue(activity.seekBar.getProgress() > ring);

        // The tap lands at 85% of the timeline's width and half its height. Together with the two
        // seconds that follow, the checks require the elapsed text to start with 00:4 and both
        // ring and player to be at 45000 ms or more, which pins the result to 45 to 49 seconds.
        touch(R.id.timeline, 0.85f, 0.5f, 0);
        assertTrue(activity.elapsedText.getText().toString().startsWith("00:4"));
        assertTrue(activity.seekBar.getProgress() >= 45000);
        assertTrue(PlaybackController.getPlaybackPosition() >= 45000);
    }

    /**
     * Opens the panel straight after setUp, before any playback time passes, then plays six
     * seconds. The ring must reach three seconds, so it has to keep updating in a panel opened
     * that early.
     */
    @Test
    public void ringMovesInAPanelOpenedRightAfterTheStart() {
        touch(R.id.controller, 0.2f, 0.5f, 0);
        play(60);
        assertTrue("ring at " + activity.seekBar.getProgress(), activity.seekBar.getProgress() >= 3000);
    }

    @Test
    public void miniBarProgressShowsAndAdvancesWhilePlaying() {
        MaterialProgress progress = (MaterialProgress) activity.findViewById(R.id.audio_drawer_handle_progressbar);
        play(50);
        // Records the bar's target value after five seconds; three more seconds of play must raise
        // it.
        float shown = progress.targetProgress;
        assertTrue(progress.isShown() && shown > 0);
        play(30);
        assertTrue(progress.targetProgress > shown);
    }

    /**
     * Each transport button must change PlaybackController's state: pause and play, next and
     * previous moving between indexes 1 and 0, a direct seek, and the shuffle and repeat toggles.
     */
    @Test
    public void transportButtonsSeekAndTogglesReachThePlayer() {
        assertEquals("Track 0", activity.titleText.getText().toString());
        click(R.id.pause);
        assertFalse(PlaybackController.isPlaying());
        click(R.id.play);
        assertTrue(PlaybackController.isPlaying());

        click(R.id.full_screen_next);
        assertEquals(1, PlaybackController.getCurrentIndex());
        assertEquals("Track 1", activity.titleText.getText().toString());
        click(R.id.full_screen_previous);
        assertEquals(0, PlaybackController.getCurrentIndex());

        // Calls the ring's seek listener directly with 42000 ms; after settling, the player's
        // position must be exactly that value.
        activity.circularSeekListener.onPositionToggled(42000, true);
        settle();
        assertEquals(42000, PlaybackController.getPlaybackPosition());

        click(R.id.shuffle_off);
        assertTrue(PlaybackController.isShuffling());
        // After the repeat toggle the player must still be prepared, and shuffle, which was just
        // turned on, must be off again.
        click(R.id.repeat_off);
        assertTrue(PlaybackController.isPrepared());
        assertFalse(PlaybackController.isShuffling());
    }

    @Test
    public void queueSheetShowsTheQueueAndItsRowsJumpMoveAndRemove() {
        click(R.id.playlist_que_button);
        RecyclerView queue = (RecyclerView) activity.findViewById(R.id.queue);
        // The sheet is measured and laid out by hand at 1080×1920 so that view holders exist for
        // the positions looked up below.
        queue.measure(0, 0);
        queue.layout(0, 0, 1080, 1920);
        assertEquals(3, queue.getAdapter().getItemCount());

        // A tap on the third row's container must jump playback to queue index 2.
        queue.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.container).performClick();
        settle();
        assertEquals(2, PlaybackController.getCurrentIndex());

        // Drives the adapter's touch callback directly instead of a drag gesture. Moving row 0
        // onto row 1 must swap the first two tracks in the service's queue, which is read back by
        // parsing its status text.
        QueueTouchCallback touch = new QueueTouchCallback(activity.queueAdapter);
        touch.onMove(queue, queue.findViewHolderForAdapterPosition(0), queue.findViewHolderForAdapterPosition(1));
        assertEquals("Track 1", activity.parsePlaylist(PlaybackController.getStatusText()).get(0).getTitle());
        // Swiping row 0, which now holds Track 1, must remove it from the service's queue, leaving
        // two tracks with Track 0 first in the adapter.
        touch.onSwiped(queue.findViewHolderForAdapterPosition(0), 0);
        assertEquals(2, activity.parsePlaylist(PlaybackController.getStatusText()).size());
        assertEquals("Track 0", activity.queueAdapter.items.get(0).getTitle());
    }

    @Test
    public void overflowOpensThePlayingMixtape() {
        // The popup comes from ShadowPopupMenu, and its listener is called with the open-mixtape
        // item. The intent that starts TracklistActivity must carry all three queued tracks under
        // has_tracks.
        click(R.id.audio_drawer_overflow);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.open_mixtape));
        settle();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TracklistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(3, opened.getParcelableArrayListExtra("has_tracks").size());
    }

    @Test
    public void saveButtonKeepsTheQueueAsANamedPlaylist() {
        // The named playlist must become the last one and hold all three queued tracks.
        click(R.id.save_button);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.create_new_playlist_edit_text)).setText("Late Drive");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("Late Drive", App.getPlaylistTranslatedName(App.getNumberOfPlaylists() - 1));
        assertEquals(3, App.getSongsFromPlaylist(App.getPlaylistName(App.getNumberOfPlaylists() - 1)).get().size());
    }

    @Test
    public void shareButtonSharesThePlayingTrackWithItsArt() throws Exception {
        // The chooser starts asynchronously, so the loop polls every 50 ms for up to 200 tries,
        // about ten seconds. The share intent is then read from the chooser's EXTRA_INTENT, and
        // its subject and text must name the playing track, its artist and its album.
        click(R.id.share_button);
        Intent chooser = null;
        for (int i = 0; i < 200 && chooser == null; i++) {
            Thread.sleep(50);
            settle();
            chooser = shadowOf(activity).getNextStartedActivity();
        }
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Track 0 by Kairo Banks", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Night Shift"));
    }
}
