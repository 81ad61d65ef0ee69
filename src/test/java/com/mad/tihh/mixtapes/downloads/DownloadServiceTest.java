/*
 * Tests the download flow from the app's buttons through DownloadService to tagged files on
 * external storage, with the test playing the part of the system's download provider. Two shadows
 * answer DownloadManager queries and grant public-directory destinations. queue starts the
 * service's commands and waits until each one is pending. transfer fetches every pending request
 * from the sites started by StandInSites, sets its status and broadcasts ACTION_DOWNLOAD_COMPLETE,
 * after which the service tags, scans and records the files. The tests drive this through a card's
 * quick download, the playback notification, the tracklist popup, a failed transfer, two queued
 * tracks and the removable card choice.
 */
package com.mad.tihh.mixtapes.downloads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupMenu;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.PlayerBaseActivity;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.e.SongStore;
import com.mad.tihh.mixtapes.fragments.ArtistsFragment;
import com.mad.tihh.mixtapes.loader.MixtapeLoader;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.services.AudioService;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.PlaybackControllerTest;
import com.mad.tihh.mixtapes.services.ServiceBinding;
import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.Mp3File;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.util.DataSource;

import stubs.sites.StandInSites;

/**
 * Downloads started from the app's buttons, with the test as the host's download provider: it
 * fetches each enqueued request from the stand-in sites and announces the completion.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadServiceTest.HostDownloadManager.class, DownloadServiceTest.LegacyStorageRequest.class})
public class DownloadServiceTest {
    // This is the action on the download commands that command() builds; each command carries its
    // fields in the "download" string array extra.
    private static final String ACTION = "com.mad.tihh.mixtapes.services.PlayerService..action.DOWNLOAD";

    /** DownloadManager's query as the system's provider answers it, with the status the host set. */
    @Implements(DownloadManager.class)
    public static class HostDownloadManager extends ShadowDownloadManager {
        /**
         * Goes into the reason column of every row that query returns; it is written only by the
         * failure test.
         */
        static int failureReason;

        @Implementation
        protected Cursor query(DownloadManager.Query query) {
            // The cursor holds one row per requested id, with the id, the status that transfer set
            // on the request, the failure reason and the destination as the local URI.
            MatrixCursor cursor = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_LOCAL_URI});
            // The query's ids are read from its shadow, and each request is looked up by id in
            // this download manager.
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                ShadowRequest request = Shadow.extract(getRequest(id));
                cursor.addRow(new Object[]{id, request.getStatus(), failureReason, request.getDestination().toString()});
            }
            return cursor;
        }
    }

    /** Public-directory destinations as the host grants them to an app on legacy storage (targetSdk 23). */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        @RealObject
        DownloadManager.Request request;

        /**
         * The directory under the external storage root is created first, because transfer later
         * copies the fetched bytes straight into the destination file.
         */
        @Implementation
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            setDestinationFromBase(dir, subPath);
            // The real Request is returned so that the service can keep chaining builder calls.
            return request;
        }
    }

    @BeforeClass
    public static void sites() throws Exception {
        // The sites start once for the whole class, before any test asks them for a URL.
        StandInSites.start();
    }

    private final Application app = RuntimeEnvironment.getApplication();

    // Each round runs the main looper's pending tasks, then sleeps 50 ms so that background
    // threads can make progress.
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(50);
    }

    /** Runs the started download commands in one service and waits until each one is enqueued. */
    private DownloadService queue(List<Intent> commands) throws Exception {
        DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
        for (int i = 0; i < commands.size(); i++) {
            service.onStartCommand(commands.get(i), 0, i + 1);
        }
        for (int i = 0; i < 200 && service.pendingDownloads.size() < commands.size(); i++) {
            idle();
        }
        assertEquals(commands.size(), service.pendingDownloads.size());
        return service;
    }

    /** The host's part: fetch (or fail) every pending request and broadcast its completion. */
    private void transfer(DownloadService service, boolean succeed) throws Exception {
        for (String id : new ArrayList<>(service.pendingDownloads.keySet())) {
            DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(service.downloadManager)).getRequest(Long.parseLong(id));
            ShadowDownloadManager.ShadowRequest host = Shadow.extract(request);
            // Every request must ask for a notification that stays visible after completion.
            assertEquals(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED, host.getNotificationVisibility());
            if (succeed) {
                // On success the real bytes are fetched from the request's URI and written to its
                // destination, replacing any file already there.
                try (InputStream in = new URL(host.getUri().toString()).openStream()) {
                    Files.copy(in, new File(host.getDestination().getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            // The status is set before the broadcast, so that the service's query in
            // HostDownloadManager already sees it.
            host.setStatus(succeed ? DownloadManager.STATUS_SUCCESSFUL : DownloadManager.STATUS_FAILED);
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, Long.parseLong(id)));
        }
        for (int i = 0; i < 200 && !service.pendingDownloads.isEmpty(); i++) {
            idle();
        }
    }

    /** Waits until the tag writer has put the album artist into the file, then reads the tag. */
    private static ID3v2 tagOf(File file) throws Exception {
        for (int i = 0; i < 200; i++) {
            try {
                ID3v2 tag = new Mp3File(file).getId3v2Tag();
                if (tag.getAlbumArtist() != null && tag.getAlbumImage() != null) {
                    return tag;
                }
            } catch (Exception writing) {
                // read again once the writer is done
            }
            idle();
        }
        throw new AssertionError("never tagged: " + file);
    }

    // Drains the whole started-service queue and keeps only the DownloadService intents, so a call
    // made before an action also clears older starts.
    private List<Intent> startedDownloads() {
        List<Intent> commands = new ArrayList<>();
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (i.getComponent().getClassName().equals(DownloadService.class.getName())) {
                commands.add(i);
            }
        }
        return commands;
    }

    // With a null receiver, registerReceiver returns the current sticky broadcast for the filter,
    // or null if there is none.
    private boolean sticky(String action) {
        return app.registerReceiver(null, new IntentFilter("com.mad.tihh.services.PlayerService.action." + action)) != null;
    }

    // This reads args[0] as the title, args[4] as the album, args[5] as the album artist, args[6]
    // as the track and args[7] as the year. A year of "0" must leave no year tag; the file must
    // sit in app_name/album/title.mp3, with the artwork in artwork/album.jpg beside it, and the
    // file must reach the media scanner.
    private void assertSavedAndTagged(String[] args) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + args[4] + "/" + args[0] + ".mp3");
        ID3v2 tag = tagOf(file);
        assertEquals(args[0], tag.getTitle());
        assertEquals(args[4], tag.getAlbum());
        assertEquals(args[5], tag.getAlbumArtist());
        assertEquals(args[6], tag.getTrack());
        assertEquals("0".equals(args[7]) ? null : args[7], tag.getYear());
        File artwork = new File(file.getParentFile(), "artwork/" + args[4] + ".jpg");
        for (int i = 0; i < 100 && !artwork.exists(); i++) {
            idle();
        }
        assertTrue(artwork.exists());
        for (int i = 0; i < 100 && !ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()); i++) {
            idle();
        }
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
    }

    // job 35: a card's quick-download button saves every track of the mixtape, tagged, into My library.
    @Test
    public void quickDownloadFromACardSavesTheWholeMixtapeIntoMyLibrary() throws Exception {
        // Storage permissions are granted so that the quick download is not held back by a
        // permission request.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        PlayerBaseActivity activity = Robolectric.buildActivity(PlayerBaseActivity.class).setup().get();
        ArtistsFragment fragment = new ArtistsFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        // Waits up to 1200 rounds for the fragment to get its adapter after loading its cards.
        for (int i = 0; i < 1200 && fragment.adapter == null; i++) {
            idle();
        }
        // Without a measure and layout pass at 1080×1920 the RecyclerView has no child views, and
        // findViewByPosition would return null.
        fragment.recyclerView.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        fragment.recyclerView.layout(0, 0, 1080, 1920);
        fragment.recyclerView.getLayoutManager().findViewByPosition(0).findViewById(R.id.quickdownload).performClick();
        List<Intent> commands = new ArrayList<>();
        for (int i = 0; i < 400 && commands.isEmpty(); i++) {
            idle();
            commands = startedDownloads();
        }
        // More than one command shows that the whole mixtape was queued, not a single track.
        assertTrue(commands.size() > 1);

        DownloadService service = queue(commands);
        transfer(service, true);

        for (Intent command : commands) {
            assertSavedAndTagged(command.getStringArrayExtra("download"));
        }
        // All commands share the album, so the first command's album title names the mixtape.
        String album = commands.get(0).getStringArrayExtra("download")[4];
        boolean inLibrary = false;
        // The album counts as in the library if any loaded mixtape has that title.
        for (MusicPlayerFeed mixtape : new MixtapeLoader(new WeakReference<Context>(app)).loadMixtapes()) {
            inLibrary |= album.equals(mixtape.getTitle());
        }
        assertTrue(inLibrary);
        assertTrue(sticky("DOWNLOADMANAGER_COMPLETED"));
        // The service must stop itself once its last download is handled.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    // J10: the notification's save button downloads the playing track.
    @Test
    public void saveButtonOfThePlaybackNotificationDownloadsThePlayingTrack() throws Exception {
        String url = "http://mobile.livemixtapes.com/download/1011";
        // Both the play URL and the download URL are registered, because the player streams the
        // play form of the link while the save uses the link itself.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url.replace("/download/", "/play/")), new ShadowMediaPlayer.MediaInfo(180000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(180000, 0));
        AudioService player = Robolectric.buildService(AudioService.class).create().get();
        ServiceBinding binding = PlaybackControllerTest.bindTo(player);
        idle();
        MusicPlayerFeed track = new MusicPlayerFeed();
        track.setTitle("Intro");
        track.setArtist("Kairo Banks");
        track.setAlbumTitle("Night Shift");
        track.setAlbumArtist("Kairo Banks");
        track.setYear(2016);
        track.setImage("http://www.livemixtapes.com/img/101/cover.jpg");
        track.setType("mixtape");
        track.setContentSource("lm");
        track.setLink(url);
        ArrayList<MusicPlayerFeed> queue = new ArrayList<>();
        queue.add(track);
        PlaybackController.setPlaylist(queue, 0);
        idle();
        // Clears the starts made while the playlist was set up, so only the save button's command
        // is counted.
        startedDownloads();

        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.services.PlayerService.action.DOWNLOAD_NOW_PLAYING"));
        idle();
        List<Intent> commands = startedDownloads();
        assertEquals(1, commands.size());
        DownloadService service = queue(commands);
        transfer(service, true);

        // assertSavedAndTagged reads only indexes 0 and 4 to 7, so indexes 1 to 3 are left null;
        // the track number "1" and the year 2016 are what the saved tag must carry.
        assertSavedAndTagged(new String[]{"Intro", null, null, null, "Night Shift", "Kairo Banks", "1", "2016"});
        PlaybackController.unbind(binding);
        player.onDestroy();
    }

    // job 49: "download" on one track's popup menu in the tracklist saves just that track, tagged.
    @Test
    public void popupDownloadOnTheTracklistSavesOnlyThatTrack() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // AudioService is registered for bindService with a null binder, so the activity's bind
        // gets no player service.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), null);
        Intent mixtape = new Intent(app, TracklistActivity.class).putExtra("audio_id", 10000)
                .putExtra("link", "http://mobile.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html")
                .putExtra("album_art", "http://mobile.livemixtapes.com/img/101/cover.jpg")
                .putExtra("album_title", "Night Shift").putExtra("album_artist", "Kairo Banks");
        RecyclerView list = Robolectric.buildActivity(TracklistActivity.class, mixtape).setup().get().findViewById(R.id.list);
        for (int i = 0; i < 600 && list.getAdapter() == null; i++) {
            idle();
        }
        // The same measure and layout pass is needed here before the track's row can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        startedDownloads();

        // The overflow button of the row at position 2 opens that track's popup menu.
        list.getLayoutManager().findViewByPosition(2).findViewById(R.id.overflow).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is called directly with the download item, as if the item had been
        // tapped.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.download));
        List<Intent> commands = startedDownloads();
        assertEquals(1, commands.size());
        transfer(queue(commands), true);

        String[] args = commands.get(0).getStringArrayExtra("download");
        assertEquals("City Lights", args[0]);
        assertSavedAndTagged(args);
        // Exactly one mp3 in the album folder shows that only the chosen track was saved.
        assertEquals(1, new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/" + args[4])
                .list((dir, name) -> name.endsWith(".mp3")).length);
    }

    // The array layout is title, play URL, image URL, artist, album, album artist, track, year,
    // mixtape page link and the save-to-SD flag.
    private static Intent command(String title, String album, String saveToSd) {
        return new Intent(ACTION).putExtra("download", new String[]{title, "http://mobile.livemixtapes.com/play/1021",
                "http://www.livemixtapes.com/img/102/cover.jpg", "Lexi Vaughn", album, "Lexi Vaughn", "1", "2015",
                "http://www.livemixtapes.com/mixtapes/102", saveToSd});
    }

    // A failed transfer is reported (toast, sticky FAILED broadcast) and nothing is tagged.
    @Test
    public void failedDownloadIsReportedAndNotTagged() throws Exception {
        DownloadService service = queue(java.util.Collections.singletonList(command("No Signal", "Glass Houses", "false")));
        // The reason is set before transfer, so that the query made after the failure reports
        // insufficient space.
        HostDownloadManager.failureReason = DownloadManager.ERROR_INSUFFICIENT_SPACE;
        transfer(service, false);

        assertTrue(sticky("DOWNLOADMANAGER_FAILED"));
        assertFalse(sticky("DOWNLOADMANAGER_COMPLETED"));
        // No artwork folder for the album shows that the tagging step never ran.
        assertFalse(new File(Environment.getExternalStorageDirectory(), app.getString(R.string.app_name) + "/Glass Houses/artwork").exists());
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void twoQueuedTracksAreEachRecordedOnceWhenTheirDownloadsComplete() throws Exception {
        DownloadService service = queue(Arrays.asList(command("No Signal", "Glass Houses", "false"),
                command("Paper Boats", "Glass Houses", "false")));
        transfer(service, true);

        try (SongStore store = new SongStore(app)) {
            SQLiteDatabase songs = store.getReadableDatabase();
            // Waits until two rows exist, then idles 20 more rounds so that a late duplicate
            // insert would also be counted.
            for (int i = 0; i < 200 && DatabaseUtils.queryNumEntries(songs, "songs") < 2; i++) {
                idle();
            }
            for (int i = 0; i < 20; i++) {
                idle();
            }
            for (String title : new String[]{"No Signal", "Paper Boats"}) {
                assertEquals(title, 1, DatabaseUtils.queryNumEntries(songs, "songs", "title = ?", new String[]{title}));
            }
        }
        // One receiver for the completion broadcast shows that queuing two downloads did not
        // register the receiver twice.
        assertEquals(1, shadowOf(app).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).size());
    }

    // The SD choice sends the file to the removable card; names are made safe for the file system.
    @Test
    public void sdChoiceSavesOnTheRemovableCardUnderASafeName() throws Exception {
        File card = Files.createTempDirectory("sdcard").toFile();
        String removableSd = App.getRemovableSdPath();
        // The removable path is swapped only while the command is queued and is restored in
        // finally even if queue fails, because the destination is fixed when the request is
        // enqueued.
        App.setRemovableSdPath(card.getPath());
        DownloadService service;
        try {
            service = queue(java.util.Collections.singletonList(command("Paper: Boats?", "Glass/Houses", "true")));
        } finally {
            App.setRemovableSdPath(removableSd);
        }

        DownloadManager.Request request = ((ShadowDownloadManager) Shadow.extract(service.downloadManager))
                .getRequest(Long.parseLong(service.pendingDownloads.keySet().iterator().next()));
        // The expected path shows the name cleanup: "Glass/Houses" becomes "GlassHouses" and
        // "Paper: Boats?" becomes "Paper Boats", so the slash, colon and question mark are all
        // removed.
        assertEquals(new File(card, app.getString(R.string.app_name) + "/GlassHouses/Paper Boats.mp3").getPath(),
                ((ShadowDownloadManager.ShadowRequest) Shadow.extract(request)).getDestination().getPath());
    }
}
