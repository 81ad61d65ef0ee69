/*
 * Checks that play and queue actions started from several screens reach AudioService and lead to
 * playback. As in the panel tests, a directly created service's binder answers bind requests.
 * Here, though, a provider gives every data source a 180000 ms media info, so any link a screen
 * picks can be prepared. Activities are built inside each test, and loading and playback are
 * asynchronous, so the tests wait with await, which idles all loopers and sleeps until a condition
 * holds or 20 seconds pass.
 */
package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.PopupMenu;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.playlists.PlaylistsFragmentTest;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubs.sites.StandInSites;

/**
 * Play jobs started from the screens (drawer radio, card quick play, tracklist play/queue), heard
 * through the player service with Robolectric's MediaPlayer as the device.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayFromScreensTest {
    private AudioService service;

    @Before
    public void player() throws Exception {
        StandInSites.start();
        // A provider answers for every source, unlike registering single links, because the links
        // here come from the screens' loaded content.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(AudioService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class),
                service.onBind(new Intent()));
    }

    @After
    public void stop() {
        service.onDestroy();
        PlaybackController.service = null;
    }

    /**
     * Reads the service's private mediaPlayer field by reflection and returns the data source its
     * shadow last received, as a string to compare with DataSource.toDataSource of an expected
     * link.
     */
    private String playing() {
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        return shadowOf(player).getDataSource().toString();
    }

    /**
     * Checks the condition, idles every looper and sleeps 50 ms until the condition holds or 20
     * seconds pass. The final assertion checks again, so a timeout fails with "timed out".
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (long end = System.currentTimeMillis() + 20000; !done.call() && System.currentTimeMillis() < end; ) {
            for (Looper looper : ShadowLooper.getAllLoopers()) {
                shadowOf(looper).idle();
            }
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Depth-first search for the first view that has the id and is shown, since several views in a
     * list can share an id; returns null when none is found.
     */
    private static View shown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void radioRowInTheDrawerPlaysTheServerPlaylist() throws Exception {
        // The drawer's radio row must start the radio playlist: the first track is titled Intro
        // and is prepared from the expected download link.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.navigation_drawer_radio_layout).performClick();
        await(() -> PlaybackController.isPlaying());
        assertEquals("Intro", PlaybackController.getTrackTitle());
        assertEquals(DataSource.toDataSource("http://mobile.livemixtapes.com/download/1011").toString(), playing());
    }

    @Test
    public void quickPlayOnACardPlaysItsMixtapeAndItsMenuQueuesAnother() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View content = activity.findViewById(R.id.content_frame);
        // Cards load asynchronously, so the test waits until a visible quick-play button exists.
        await(() -> shown(content, R.id.quickplay) != null);
        shown(content, R.id.quickplay).performClick();
        await(() -> PlaybackController.isPlaying());
        assertEquals(0, PlaybackController.getCurrentIndex());

        // Queue length before another mixtape is added, used as the baseline the queue must grow
        // past.
        int queued = activity.parsePlaylist(PlaybackController.getStatusText()).size();
        PlaybackController.skipToPosition(1);
        await(() -> PlaybackController.isPlaying());
        List<View> overflows = new ArrayList<>();
        all(content, R.id.overflow, overflows);
        // Uses the second visible card's overflow. Its menu must show add-to-queue, and after the
        // confirmation dialog is accepted the queue must grow.
        overflows.get(1).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(popup.getMenu().findItem(R.id.add_mixtape_to_queue).isVisible());
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.add_mixtape_to_queue));
        // Idles the main looper so the dialog opened by the menu item is showing before it is
        // fetched.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> activity.parsePlaylist(PlaybackController.getStatusText()).size() > queued);
    }

    /**
     * Collects, in depth-first order, every shown view with the id, unlike shown, which stops at
     * the first match.
     */
    private static void all(View view, int id, List<View> found) {
        if (view.getId() == id && view.isShown()) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), id, found);
            }
        }
    }

    @Test
    public void playOnAPlaylistHeaderPlaysThePlaylistFromItsFirstTrack() throws Exception {
        // Starts from the default playlists and stores Road Trip with two songs under the key
        // playlist_Road_Trip, which is also the key the activity is opened with.
        PlaylistsFragmentTest.resetPlaylists();
        App.newPlaylist("Road Trip");
        App.addToPlaylist("playlist_Road_Trip", new WeakReference<>(PlaylistActivityTest.song("Intro")));
        App.addToPlaylist("playlist_Road_Trip", new WeakReference<>(PlaylistActivityTest.song("City Lights")));
        PlaylistActivity activity = Robolectric.buildActivity(PlaylistActivity.class, new Intent(RuntimeEnvironment.getApplication(),
                PlaylistActivity.class).putExtra("playlist", "playlist_Road_Trip").putExtra("title", "Road Trip")).setup().get();
        // The playlists are reset once the activity has been set up, yet the play must still queue
        // the two tracks the activity holds.
        PlaylistsFragmentTest.resetPlaylists();
        // Waits until the bind has set PlaybackController.service before pressing play.
        await(() -> PlaybackController.service != null);
        shown(activity.mRecyclerView, R.id.fab_play).performClick();
        await(() -> PlaybackController.isPlaying());
        assertEquals("Intro", PlaybackController.getTrackTitle());
        assertEquals(2, activity.parsePlaylist(PlaybackController.getStatusText()).size());
    }

    @Test
    public void tracklistPlaysAllATrackAndQueuesTracksAndTheMixtape() throws Exception {
        final TracklistActivity activity = TracklistActivityTest.localMixtape();
        await(() -> activity.adapter != null && PlaybackController.service != null);
        // Calls the row action listener directly. The second argument is the row index into
        // tracks, as the check against tracks.get(1) below shows. fab_play on row 0 must play the
        // tape from Track 1011.
        activity.trackActionListener.onProgress(0, 0, R.id.fab_play);
        await(() -> PlaybackController.isPlaying());
        assertEquals("Track 1011", PlaybackController.getTrackTitle());

        activity.trackActionListener.onProgress(0, 1, R.id.play);
        await(() -> "Track 1012".equals(PlaybackController.getTrackTitle()));
        assertEquals(DataSource.toDataSource(activity.tracks.get(1).getLink()).toString(), playing());

        // Queuing one track and then the whole mixtape must leave five queue entries while
        // playback keeps running.
        activity.trackActionListener.onProgress(0, 0, R.id.add_song_to_queue);
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.add_mixtape_to_queue));
        assertEquals(5, activity.parsePlaylist(PlaybackController.getStatusText()).size());
        assertTrue(PlaybackController.isPlaying());
    }

    /** A tap on a row past the end of the playing queue (a one-song queue, the tape's 2nd track). */
    @Test
    public void rowTapPastTheEndOfTheLoadedQueuePlaysTheTrackWithTheTapeAsQueue() throws Exception {
        final TracklistActivity activity = TracklistActivityTest.localMixtape();
        await(() -> activity.adapter != null && PlaybackController.service != null);
        // Replaces the queue with a single song, so the tape's second track lies past the end of
        // the loaded queue.
        PlaybackController.setPlaylist(new ArrayList<>(Collections.singletonList(PlaylistActivityTest.song("Intro"))), 0);
        await(() -> PlaybackController.isPlaying());

        activity.mRecyclerView.getChildAt(2).performClick();
        await(() -> "Track 1012".equals(PlaybackController.getTrackTitle()) && PlaybackController.isPlaying());
        // After the tap the queue must hold the tape's two tracks rather than the one-song queue.
        assertEquals(2, activity.parsePlaylist(PlaybackController.getStatusText()).size());
    }
}
