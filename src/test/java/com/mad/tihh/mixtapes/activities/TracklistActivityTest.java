package com.mad.tihh.mixtapes.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFragmentTest;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mpatric.mp3agic.Mp3File;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import stubs.sites.StandInSites;

@RunWith(RobolectricTestRunner.class)
public class TracklistActivityTest {
    /**
     * The page URL the sites serve for this mixtape; the tests expect three tracks from it.
     */
    static final String NIGHT_SHIFT = "http://mobile.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html";
    static final String COVER = "http://mobile.livemixtapes.com/img/101/cover.jpg";

    @BeforeClass
    public static void sites() throws Exception {
        // Started once for the whole class; both the online tests and localMixtape's downloads
        // read from these sites.
        StandInSites.start();
    }

    /** Screens bind the player on resume; the host answers with the service's name and no binder. */
    @Before
    public void playerHost() {
        // Answering the bind with a null binder lets the bind made on resume succeed without a
        // running AudioService.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), AudioService.class), null);
    }

    /**
     * Builds the launching intent with the cover URL, title and artist extras. The tests pass
     * 10000 with a page URL, or 200000 with a folder path, as audioId and link.
     */
    static Intent mixtape(int audioId, String link) {
        return new Intent(RuntimeEnvironment.getApplication(), TracklistActivity.class)
                .putExtra("audio_id", audioId).putExtra("link", link).putExtra("album_art", COVER)
                .putExtra("album_title", "Night Shift").putExtra("album_artist", "Kairo Banks");
    }

    /**
     * Polls up to 600 times, about 30 s in all. Each round idles the main looper by 50 ms of
     * virtual time and then sleeps 50 ms of real time so background loads can finish. It asserts
     * the condition once more after the last round.
     */
    static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 600 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", done.call());
    }

    /**
     * Idles first so a dialog posted by the previous step exists, clicks its positive button, then
     * idles again so work posted by the click runs. It returns the dialog so callers can read its
     * views.
     */
    static AlertDialog confirm() {
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    /** A downloaded mixtape folder with two of the stand-in's tagged MP3s, opened as type 200000. */
    static TracklistActivity localMixtape() throws Exception {
        // mkdirs' result is ignored, because the folder only has to exist for the copies that
        // follow.
        File folder = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Download/Mixtapes/Night Shift");
        folder.mkdirs();
        ArrayList<MusicPlayerFeed> tracks = new ArrayList<>();
        for (String id : new String[] {"1011", "1012"}) {
            File mp3 = new File(folder, id + ".mp3");
            // Each MP3 is fetched from the download URL for its id and copied into the folder.
            try (InputStream in = new URL("http://mobile.livemixtapes.com/download/" + id).openStream()) {
                Files.copy(in, mp3.toPath());
            }
            MusicPlayerFeed track = new MusicPlayerFeed();
            track.setTitle("Track " + id);
            track.setArtist("Kairo Banks");
            track.setAlbumTitle("Night Shift");
            // The link is the file path, which the info, edit, delete and ringtone tests read
            // back.
            track.setLink(mp3.getPath());
            track.setType("mixtape_downloads"); // as the downloads loader types the tracks of a folder it reads
            tracks.add(track);
        }
        // Overrides the cover extra with a path in the folder and passes the tracks as JSON under
        // "has_tracks_as_string".
        Intent intent = mixtape(200000, folder.getPath()).putExtra("album_art", new File(folder, "cover.jpg").getPath())
                .putExtra("has_tracks_as_string", new Gson().toJson(tracks));
        return Robolectric.buildActivity(TracklistActivity.class, intent).setup().get();
    }

    @Test
    public void cardIntentLoadsTheMixtapeTracksFromTheSiteAndAsksForStorage() throws Exception {
        final TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        // Tracks load in the background; the adapter field being set marks the end of the load.
        await(() -> activity.adapter != null);

        assertEquals(3, activity.tracks.size());
        assertEquals("City Lights", activity.tracks.get(1).getTitle());
        assertEquals(activity.adapter, activity.mRecyclerView.getAdapter());
        // Opening the screen requests the write-storage permission, and the shadow activity
        // records that request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void lastTrackShowsAboveTheFooter() throws Exception {
        final TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        await(() -> activity.adapter != null);
        // Scrolling to the last adapter position brings the end of the list on screen. The last
        // child is the footer, so the child before it must be the third track.
        activity.mRecyclerView.scrollToPosition(activity.adapter.getItemCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        View row = activity.mRecyclerView.getChildAt(activity.mRecyclerView.getChildCount() - 2);
        assertEquals("03.", ((TextView) row.findViewById(R.id.track_number)).getText().toString());
        assertEquals("Late Again", ((TextView) row.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void toolbarAddsAShortcutThatReopensTheSameTracks() throws Exception {
        final TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        await(() -> activity.adapter != null);

        // The shortcut arrives as a broadcast, so the test waits until a first broadcast exists
        // before reading it.
        shadowOf(activity).clickMenuItem(R.id.add_shortcut);
        await(() -> !shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().isEmpty());
        Intent shortcut = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        assertEquals("Night Shift", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));

        // The shortcut's own intent is replayed into a new activity. Its tracks are asserted
        // without awaiting, so they must be present as soon as setup returns.
        Intent reopen = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        TracklistActivity reopened = Robolectric.buildActivity(TracklistActivity.class, reopen).setup().get();
        assertEquals(3, reopened.tracks.size());
        assertEquals("Late Again", reopened.tracks.get(2).getTitle());
    }

    @Test
    public void toolbarDownloadsTheArtOnlyWithStoragePermission() throws Exception {
        TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        // The DownloadManager whose shadow counts the requests enqueued on it.
        DownloadManager downloads = (DownloadManager) activity.getSystemService(DownloadManager.class);

        // Without the storage permission, the art download must enqueue nothing.
        shadowOf(activity).clickMenuItem(R.id.download_album_art);
        assertEquals(0, shadowOf(downloads).getRequestCount());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        shadowOf(activity).clickMenuItem(R.id.download_album_art);
        // Once the permissions are granted, the single request's URI is the cover URL from the
        // intent.
        assertEquals(COVER, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void toolbarSharesTheArt() throws Exception {
        final TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        // Consumes the activity started for the permission request, so the next one read is the
        // share chooser.
        shadowOf(activity).getNextStartedActivity(); // the storage permission request
        await(() -> activity.tracks != null);
        shadowOf(activity).clickMenuItem(R.id.share_menu_item);
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The started intent is a chooser; the share intent itself travels in its EXTRA_INTENT.
        Intent share = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("\"Night Shift\" by Kairo Banks"));
        assertEquals("Night Shift by Kairo Banks", share.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void storageRefusalShowsTheRationaleDialog() {
        TracklistActivity activity = Robolectric.buildActivity(TracklistActivity.class, mixtape(10000, NIGHT_SHIFT)).setup().get();
        // -1 is PackageManager.PERMISSION_DENIED, so this reports a refusal of the write
        // permission for request code 0.
        activity.onRequestPermissionsResult(0, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[] {-1});
        shadowOf(Looper.getMainLooper()).idle();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.storage_options_message),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void trackIsAddedToTheChosenPlaylist() throws Exception {
        // Playlists are reset before and after, so the count starts from a known state and later
        // tests never see this test's song.
        PlaylistsFragmentTest.resetPlaylists();
        TracklistActivity activity = localMixtape();
        String playlist = App.getPlaylistName(0);
        int before = App.getSongsFromPlaylist(playlist).get().size();

        // Fires the add-to-playlist action for the first track. confirm accepts the dialog it
        // opens, and the first stored playlist must gain exactly one song.
        activity.trackActionListener.onProgress(0, 1, R.id.add_playlist);
        confirm();
        assertEquals(before + 1, App.getSongsFromPlaylist(playlist).get().size());
        PlaylistsFragmentTest.resetPlaylists();
    }

    @Test
    public void infoShowsTheFileAndSendSharesIt() throws Exception {
        TracklistActivity activity = localMixtape();
        activity.trackActionListener.onProgress(0, 0, R.id.info);
        // The info dialog's location field shows the track's stored link, which is the file path.
        AlertDialog dialog = confirm();
        assertEquals(activity.tracks.get(0).getLink(), ((TextView) dialog.findViewById(R.id.location_text_view)).getText().toString());

        activity.trackActionListener.onProgress(0, 0, R.id.send);
        // Send starts an ACTION_SEND activity typed audio/mpeg straight away, with no dialog to
        // confirm.
        Intent send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("audio/mpeg", send.getType());
    }

    @Test
    public void editWritesTheTagsAndRenamesTheFile() throws Exception {
        TracklistActivity activity = localMixtape();
        // The edit dialog is posted to the main looper, hence the idle before reading the latest
        // dialog.
        activity.trackActionListener.onProgress(0, 0, R.id.edit);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.song_title_edit_text)).setText("Dawn");
        ((EditText) dialog.findViewById(R.id.artist_title_edit_text)).setText("K. Banks");
        ((EditText) dialog.findViewById(R.id.album_title_edit_text)).setText("Night Shift (Deluxe)");
        confirm();

        // The track's link follows the rename: the file is named after the new title, and mp3agic
        // reads all three edited fields back from its ID3v2 tag.
        File renamed = new File(activity.tracks.get(0).getLink());
        assertEquals("Dawn.mp3", renamed.getName());
        Mp3File mp3 = new Mp3File(renamed.getPath());
        assertEquals("Dawn", mp3.getId3v2Tag().getTitle());
        assertEquals("K. Banks", mp3.getId3v2Tag().getArtist());
        assertEquals("Night Shift (Deluxe)", mp3.getId3v2Tag().getAlbum());
    }

    @Test
    public void editOfATrackWhoseFileIsGoneKeepsItsStoredLink() throws Exception {
        TracklistActivity activity = localMixtape();
        String stored = activity.tracks.get(0).getLink();
        // The file is deleted before the edit, so there is nothing to rename or tag. The stored
        // link must stay as it was.
        assertTrue(new File(stored).delete());
        activity.trackActionListener.onProgress(0, 0, R.id.edit);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.song_title_edit_text)).setText("Dawn");
        confirm();

        assertEquals(stored, activity.tracks.get(0).getLink());
    }

    @Test
    public void deleteRemovesTheFileAndTheRow() throws Exception {
        TracklistActivity activity = localMixtape();
        File first = new File(activity.tracks.get(0).getLink());
        activity.trackActionListener.onProgress(0, 0, R.id.delete);
        confirm();

        // Delete removes both the file and the row, leaving "Track 1012" first.
        assertFalse(first.exists());
        assertEquals(1, activity.tracks.size());
        assertEquals("Track 1012", activity.tracks.get(0).getTitle());
    }

    @Test
    public void ringtoneIsSetFromTheTrackFile() throws Exception {
        // Registers the recording provider under the media store's authority, so the ringtone
        // action's insert lands there.
        MediaStoreRows media = Robolectric.setupContentProvider(MediaStoreRows.class, MediaStore.AUTHORITY);
        TracklistActivity activity = localMixtape();
        activity.trackActionListener.onProgress(0, 0, R.id.ringtone);
        // The inserted values carry the file path as DATA and IS_RINGTONE as true. The row URI
        // returned by the insert must become the default ringtone.
        assertEquals(activity.tracks.get(0).getLink(), media.inserted.getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(media.inserted.getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
        assertEquals(media.row, RingtoneManager.getActualDefaultRingtoneUri(activity, RingtoneManager.TYPE_RINGTONE));
    }

    /** The device's media store: keeps the last inserted row and answers with row 7. */
    public static class MediaStoreRows extends ContentProvider {
        /**
         * Values of the latest insert; null until an insert happens.
         */
        ContentValues inserted;
        /**
         * URI returned by the latest insert: the request URI with "7" appended.
         */
        Uri row;

        @Override public boolean onCreate() { return true; }
        /**
         * Only insert records anything; every other operation answers with zero or null.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { inserted = values; return row = Uri.withAppendedPath(uri, "7"); }
        @Override public int delete(Uri uri, String where, String[] args) { return 0; }
        @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
        @Override public String getType(Uri uri) { return null; }
    }
}
