/*
 * Drives MixtapeFeedScraper through its list feeds, API feed, upcoming feeds, local-folder feed
 * and search against the sites StandInSites serves, and calls its page parser and fetcher
 * directly. Feeds are chosen by a numeric code plus a page number. Search takes a type code,
 * passed as both mode and type, plus a query. titles() is shared with the other feed tests, which
 * compare feeds by title order.
 */
package com.mad.tihh.mixtapes.feed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jsoup.Jsoup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The scraper's feeds against the stand-in sites (Conscrypt is off for every test: robolectric.properties).
 */
@RunWith(RobolectricTestRunner.class)
public class MixtapeFeedScraperTest extends StandInFeedTest {
    /**
     * Builds a scraper for a feed code and page and loads it synchronously. Every call here passes
     * false as the last flag.
     */
    @SuppressWarnings("unchecked")
    private List<MusicPlayerFeed> feed(int code, int page) {
        return (List<MusicPlayerFeed>) new MixtapeFeedScraper(context, code, page, false).load();
    }

    @SuppressWarnings("unchecked")
    private List<MusicPlayerFeed> search(int type, String query) {
        // The type code goes in both the second and fourth positions, with page 0.
        return (List<MusicPlayerFeed>) new MixtapeFeedScraper(context, type, query, type, 0, false).load();
    }

    /**
     * Package-visible so the other feed tests can compare a feed by its titles in order. An empty
     * feed gives an empty list.
     */
    static List<String> titles(List<MusicPlayerFeed> feeds) {
        List<String> titles = new ArrayList<>();
        for (MusicPlayerFeed feed : feeds) {
            titles.add(feed.getTitle());
        }
        return titles;
    }

    @Test
    public void listPageFeedsReadTheirSiteAndOrder() {
        // Each list code reads a different page, so the same catalogue comes back in different
        // orders and sizes. For example, 30000 starts with Early Hours, while 20000 puts it third.
        assertEquals(Arrays.asList("Grind Season 3", "Night Shift", "Early Hours", "Glass Houses", "Slow Burn"),
                titles(feed(20000, 0)));
        assertEquals("Early Hours", feed(30000, 0).get(0).getTitle());
        assertEquals(Arrays.asList("Back Roads"), titles(feed(40000, 0)));
        assertEquals(4, feed(41000, 0).size());
        assertEquals(Arrays.asList("Back Roads", "Static"), titles(feed(50000, 0)));
        assertEquals(Arrays.asList("Static", "Back Roads"), titles(feed(60000, 0)));

        // Each entry carries artist and title split from the card, the DJ, the new flag, and
        // absolute mobile addresses for the tape page and the cover.
        MusicPlayerFeed nightShift = feed(20000, 0).get(1);
        assertEquals("Kairo Banks", nightShift.getArtist());
        assertEquals("DJ Nova", nightShift.getDj());
        assertTrue(nightShift.getIsNew());
        assertEquals("http://mobile.livemixtapes.com/mixtapes/101/kairo-banks-night-shift.html", nightShift.getLink());
        assertEquals("http://mobile.livemixtapes.com/img/101/cover.jpg", nightShift.getImage());
        // The parsed page is cached with the feed code as its key.
        assertNotNull(App.getMixtapeDiskCache("20000"));
    }

    @Test
    public void pageWithNoEntriesIsEmptyAndNotCached() {
        // The cache key is the code plus the page: 400000 + 1 gives 400001, just as 20000 + 0 gave
        // 20000 above. An empty page is not stored.
        assertTrue(feed(400000, 1).isEmpty());
        assertNull(App.getMixtapeDiskCache("400001"));
    }

    @Test
    public void failingFirstEntryEmptiesThePage() {
        // Two cards in list markup. The first links to tape 999, which the sites do not serve; the
        // second links to Night Shift.
        String page = "<div class=\"mt_cont\"><img src=\"http://mobile.livemixtapes.com/img/999/tn_cover.jpg\">"
                + "<div class=\"mt_title\"><a href=\"/mixtapes/999/gone.html\">Gone - Gone</a></div></div>"
                + "<div class=\"mt_cont\"><img src=\"http://mobile.livemixtapes.com/img/101/tn_cover.jpg\">"
                + "<div class=\"mt_title\"><a href=\"/mixtapes/101/kairo-banks-night-shift.html\">Kairo Banks - Night Shift</a></div></div>";

        // A failure on the first card empties the whole result, even though the second card would
        // parse.
        assertTrue(new MixtapeFeedScraper(context).parseFeedPage(Jsoup.parse(page)).isEmpty());
    }

    @Test
    public void serverErrorFallsBackToTheRawPageText() {
        // On an error status, fetchDocument still returns a document built from the response body,
        // so its text is the body's "Not Found".
        assertEquals("Not Found", new MixtapeFeedScraper(context).fetchDocument("http://mobile.livemixtapes.com/nothing").text());
    }

    @Test
    public void apiFeedPutsNewTapesFirstWithTheirTracks() {
        // Code 10000 reads the API feed, which orders new tapes first.
        List<MusicPlayerFeed> feeds = feed(10000, 0);

        assertEquals(Arrays.asList("Night Shift", "Glass Houses", "Back Roads"), titles(feeds));
        // API tracks carry both the download link and an m3u8 stream address, marked with the
        // "sourcelmapi" source and the tape id.
        MusicPlayerFeed intro = feeds.get(0).getTrackListing().get(0);
        assertEquals("Intro", intro.getTitle());
        assertEquals("http://mobile.livemixtapes.com/download/1011", intro.getLink());
        assertEquals("http://mobile.livemixtapes.com/stream/1011.m3u8", intro.getM3u8Url());
        assertEquals("sourcelmapi", intro.getContentSource());
        assertEquals("101", intro.getLmMixtapeId());
    }

    @Test
    public void upcomingFeedsComeFromTheApiAndTheUnreleasedPage() {
        // Code 90000 lists upcoming tapes from the API.
        assertEquals(Arrays.asList("Afterglow", "Grind Season 4"), titles(feed(90000, 0)));

        // Code 100000 reads the unreleased page. Its entries have the calendar enabled and a
        // release date later than now.
        List<MusicPlayerFeed> indy = feed(100000, 0);
        assertEquals(Arrays.asList("Porch Light"), titles(indy));
        assertTrue(indy.get(0).getCalendarEnabled());
        assertTrue(indy.get(0).getUpcoming().getTime() > System.currentTimeMillis());
    }

    @Test
    public void localFeedListsDownloadedFolders() throws Exception {
        // A downloaded tape is a folder named "Artist - Title" holding an mp3, here an empty one.
        File tape = new File(context.getFilesDir(), "Download/Mixtapes/Kairo Banks - Night Shift");
        assertTrue(tape.mkdirs());
        assertTrue(new File(tape, "01 Intro.mp3").createNewFile());

        // Code 200000 lists the folders. The title is the part after the dash, and the link is the
        // folder's absolute path.
        List<MusicPlayerFeed> feeds = feed(200000, 0);

        assertEquals(Arrays.asList("Night Shift"), titles(feeds));
        assertEquals(tape.getAbsolutePath(), feeds.get(0).getLink());
    }

    @Test
    public void searchMergesApiAndSiteResultsOnce() {
        // Artist search, type 2000000, merges API and site results so that Night Shift appears
        // once. That entry has sort order 3 and its three API tracks.
        List<MusicPlayerFeed> artist = search(2000000, "Kairo Banks");
        assertEquals(Arrays.asList("Night Shift", "Early Hours"), titles(artist));
        assertEquals(3, artist.get(0).getSearchResultsSortOrder());
        assertEquals(3, artist.get(0).getTrackListing().size());

        // Keyword search, type 4000000, merges the same way into a single entry.
        List<MusicPlayerFeed> keyword = search(4000000, "Grind");
        assertEquals(Arrays.asList("Grind Season 3"), titles(keyword));
        assertEquals(3, keyword.get(0).getSearchResultsSortOrder());
    }

    @Test
    public void trackSearchAddsAudiomackSongs() {
        // Track search, type 3000000, adds Audiomack songs after the site results. Each is a
        // "song" entry whose track streams from the Audiomack address.
        List<MusicPlayerFeed> feeds = search(3000000, "Lexi Vaughn");

        assertEquals(Arrays.asList("Glass Houses", "Tidal"), titles(feeds));
        MusicPlayerFeed song = feeds.get(1);
        assertEquals("song", song.getType());
        assertEquals("am", song.getTrackListing().get(0).getContentSource());
        assertEquals("http://music.audiomack.com/streaming/lexi-vaughn/tidal.mp3", song.getTrackListing().get(0).getM3u8Url());
    }

    @Test
    public void searchWithNoMatchIsEmpty() {
        // A query with no match in any source gives an empty list.
        assertTrue(search(3000000, "zzzz").isEmpty());
    }
}
