/*
 * Loads a mixtape's tracklist with MixtapeFeedLoader2 in four cases: from the mobile page, from
 * the desktop page, for a tape that does not exist, and from a folder of downloaded mp3 files.
 * Each case checks titles, links and per-track fields. In these tests, source type 0 goes with
 * page addresses and 200000 with a folder path.
 */
package com.mad.tihh.mixtapes.feed;

import static com.mad.tihh.mixtapes.feed.MixtapeFeedScraperTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A mixtape's tracklist, from its mobile page, its desktop page or a downloaded folder. */
@RunWith(RobolectricTestRunner.class)
public class MixtapeFeedLoader2Test extends StandInFeedTest {
    /**
     * Both the mobile and desktop hosts use this path, so the two page tests ask for the same
     * tape.
     */
    private static final String NIGHT_SHIFT = "mixtapes/101/kairo-banks-night-shift.html";

    /**
     * Cover, title and artist are fixed. url is passed both as the source and as the last
     * argument. loadInBackground runs synchronously on the test thread, so the result is ready on
     * return.
     */
    private List<MusicPlayerFeed> tracklist(int sourceType, String url) {
        return new MixtapeFeedLoader2(context, sourceType, url, "http://mobile.livemixtapes.com/img/101/cover.jpg",
                "Night Shift", "Kairo Banks", url).loadInBackground();
    }

    @Test
    public void mobilePageGivesTracksWithDownloadLinks() {
        List<MusicPlayerFeed> tracks = tracklist(0, "http://mobile.livemixtapes.com/" + NIGHT_SHIFT);

        assertEquals(Arrays.asList("Intro", "City Lights", "Late Again"), titles(tracks));
        // Download links are built from each track's id on the mobile download host.
        assertEquals("http://mobile.livemixtapes.com/download/1011", tracks.get(0).getLink());
        // The last track's id is hidden in the page script, reversed.
        assertEquals("http://mobile.livemixtapes.com/download/1013", tracks.get(2).getLink());
        assertEquals("Kairo Banks", tracks.get(0).getArtist());
        // Each track carries the tape id from the page path, 101 in /mixtapes/101/.
        assertEquals("101", tracks.get(0).getLmMixtapeId());
        assertEquals("sourcelm", tracks.get(0).getContentSource());
        // The year is only checked as later than 2000, so the test does not pin an exact release
        // year.
        assertTrue(tracks.get(0).getYear() > 2000);
    }

    @Test
    public void desktopPageGivesTheSameTracks() {
        List<MusicPlayerFeed> tracks = tracklist(0, "http://www.livemixtapes.com/" + NIGHT_SHIFT);

        // The desktop host yields the same three tracks. Their links still point at the mobile
        // download host, including the id hidden in the script.
        assertEquals(3, tracks.size());
        assertEquals("http://mobile.livemixtapes.com/download/1013", tracks.get(2).getLink());
    }

    @Test
    public void missingMixtapeGivesNoTracks() {
        // An unknown tape id yields an empty list rather than an error.
        assertTrue(tracklist(0, "http://mobile.livemixtapes.com/mixtapes/999/gone.html").isEmpty());
    }

    @Test
    public void downloadedFolderReadsTheTags() throws Exception {
        // The folder is named "Artist - Title" under Download/Mixtapes in the app's files
        // directory, the same layout MixtapeLoaderTest uses.
        File folder = new File(context.getFilesDir(), "Download/Mixtapes/Kairo Banks - Night Shift");
        assertTrue(folder.mkdirs());
        // The files are written in reverse order, 1012 before 1011, so the ordering check below
        // does not rest on creation order.
        for (String id : new String[] {"1012", "1011"}) {
            try (InputStream in = new URL("http://mobile.livemixtapes.com/download/" + id).openStream()) {
                Files.copy(in, new File(folder, id + ".mp3").toPath());
            }
        }

        List<MusicPlayerFeed> tracks = tracklist(200000, folder.getPath());

        // Tracks come back ordered 1011 then 1012, titled by the file's id and numbered from
        // position 1.
        assertEquals(Arrays.asList("1011", "1012"), titles(tracks));
        assertEquals("Kairo Banks", tracks.get(0).getArtist());
        assertEquals(1, tracks.get(0).getTrackPosition());
        assertEquals("mixtape_downloads", tracks.get(0).getType());
    }
}
