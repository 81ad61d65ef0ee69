/*
 * Builds one page of the mixtape player's song feed, either from a disk-cached copy of that page
 * or by fetching three remote sources and merging them. load delegates to loadFeeds, which checks
 * the disk cache under a key derived from the page number. On a miss it calls loadSpinFeeds,
 * loadAudiomackSongs and loadAudiomackSingles in that order, and each turns raw results into
 * MusicPlayerFeed items of type "song" carrying a track listing built from the stream URL.
 * loadFeeds then interleaves the three lists, removes duplicates, sorts later pages and writes the
 * result back to the cache. The list fields are instance state that loadFeeds resets at the start
 * of every call.
 */
package com.mad.tihh.mixtapes.feed;

import android.content.Context;
import android.text.TextUtils;

import com.mad.AudiomackService;
import com.mad.lib.lms.results.SearchResults;
import com.mad.lib.spin.MixtapeService;
import com.mad.lib.spin.model.SpinSingle;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.comparators.TimeStampComparator;
import com.mad.tihh.mixtapes.comparators.TitleHashComparator;
import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.MediaTextUtils;
import com.mad.tihh.mixtapes.utils.AsyncLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jsoup.nodes.Document;

/**
 * Loader whose result is the merged feed for the page given to the constructor.
 */
public final class MixtapeFeedLoader extends AsyncLoader<List<MusicPlayerFeed>> {
    /**
     * Working lists for one load: the merged result and the per-source results, all reset to null
     * at the start of loadFeeds.
     */
    ArrayList<MusicPlayerFeed> combinedFeeds;
    ArrayList<MusicPlayerFeed> audiomackFeeds;
    ArrayList<MusicPlayerFeed> audiomackSingleFeeds;
    ArrayList<MusicPlayerFeed> spinFeeds;
    private ArrayList<MusicPlayerFeed> pendingFeeds;
    /**
     * Feed read from the disk cache for the current page; empty when nothing usable was cached.
     */
    private ArrayList<MusicPlayerFeed> cachedFeeds;
    /**
     * Added to page to form the disk cache key; it is set in loadFeeds, and while it is 0 the
     * cache write is skipped.
     */
    private int cacheKeyBase = 0;
    private int networkRetry = App.getSharedPrefsKeyNetworkRetry();
    private int networkTimeout = App.getSharedPrefsKeyNetworkTimeout();
    private int offset;
    /**
     * Zero-based page index; page 0 and later pages are merged and sorted differently.
     */
    private int page = 0;
    private int retryCount = 0;
    private boolean refresh = false;

    /**
     * Diagnostics
     */
    private long startTime;

    private Document document = null;

    /**
     * Only stores the requested offset, page and refresh flag; nothing is fetched until load is
     * called.
     */
    public MixtapeFeedLoader(Context context, int offset, int page, boolean refresh) {
        super(context);
        this.offset = offset;
        this.page = page;
        this.refresh = refresh;
    }

    /**
     * Each call returns a new list produced by loadFeeds.
     */
    @Override
    public final List<MusicPlayerFeed> load() {
        return loadFeeds();
    }

    /**
     * Returns the cached page when one exists, otherwise the merged, de-duplicated result of all
     * three sources, or an empty list when none of them yielded items.
     */
    private List<MusicPlayerFeed> loadFeeds() {
        startTime = System.currentTimeMillis();

        // Clears lists from any earlier run of this loader so items from a previous page cannot
        // leak into this result.
        pendingFeeds = null;
        combinedFeeds = null;
        audiomackFeeds = null;
        audiomackSingleFeeds = null;
        spinFeeds = null;
        cachedFeeds = null;
        // Cache keys are this base plus the page, so page 2 is stored under the string form of
        // 76578.
        cacheKeyBase = 76576;

        // Cached feed for this page?
        DiskCachedFeed cached = App.getMixtapeDiskCache(String.valueOf(cacheKeyBase + page));
        // A missing entry, a null feed and an empty feed are all treated as a miss by copying an
        // empty list instead.
        cachedFeeds = new ArrayList<>(
                (cached != null && cached.getFeed() != null && cached.getFeed().size() > 0) ?
                        cached.getFeed() : new ArrayList());

        // A hit returns a copy of the cached feed without any network fetch.
        if (cachedFeeds != null && cachedFeeds.size() > 0) {
            // Serve the cached feed
            return new ArrayList<>(cachedFeeds);
        } else {
            combinedFeeds = new ArrayList<>();
            // Sources are fetched one after another in this order: Spin, the hip-hop chart, then
            // the reggae chart.
            spinFeeds = new ArrayList<>(loadSpinFeeds(page));
            audiomackFeeds = new ArrayList<>(loadAudiomackSongs(page));
            audiomackSingleFeeds = new ArrayList<>(loadAudiomackSingles(page));
            // Page 0 example: spin [S1,S2,S3,S4] and songs [A1,A2] give [S1,S2,A1,A2,S3,S4], and
            // the singles are then appended at the end.
            if (page == 0) {
                if (spinFeeds != null && spinFeeds.size() > 0) {
                    combinedFeeds.addAll(spinFeeds);
                }
                if (audiomackFeeds != null && audiomackFeeds.size() > 0) {
                    // With two or fewer spin items the songs are appended, which for exactly two
                    // is the same position as index 2.
                    if (combinedFeeds != null && combinedFeeds.size() > 2) {
                        combinedFeeds.addAll(2, audiomackFeeds);
                    } else {
                        combinedFeeds.addAll(audiomackFeeds);
                    }
                }
                if (audiomackSingleFeeds != null && audiomackSingleFeeds.size() > 0) {
                    combinedFeeds.addAll(audiomackSingleFeeds);
                }
            } else {
                // Later pages concatenate songs, spin items and singles in that order before the
                // title sort below reorders them.
                if (audiomackFeeds != null && audiomackFeeds.size() > 0) {
                    combinedFeeds.addAll(audiomackFeeds);
                }
                if (spinFeeds != null && spinFeeds.size() > 0) {
                    combinedFeeds.addAll(spinFeeds);
                }
                if (audiomackSingleFeeds != null && audiomackSingleFeeds.size() > 0) {
                    combinedFeeds.addAll(audiomackSingleFeeds);
                }
            }

            if (combinedFeeds != null && combinedFeeds.size() > 0) {
                // Remove duplicates
                Set<MusicPlayerFeed> set = new LinkedHashSet<MusicPlayerFeed>();
                set.addAll(combinedFeeds);
                combinedFeeds.clear();
                combinedFeeds.addAll(set);

                // Page 0 keeps the merge order; later pages are reordered by TitleHashComparator
                // before being cached and returned.
                if (page > 0) {
                    Collections.sort(combinedFeeds, new TitleHashComparator());
                }

                // A failure while writing the cache is logged and does not stop the page from
                // being returned.
                try {
                    if (cacheKeyBase != 0) {
                        // The page is cached only when the hip-hop fetch returned items, so a page
                        // built from the other sources alone is fetched again on the next load.
                        if (audiomackFeeds != null && audiomackFeeds.size() > 0) {
                            App.putMixtapeDiskCache(String.valueOf(cacheKeyBase + page), new DiskCachedFeed(new ArrayList<>(combinedFeeds)));
                        }
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }
                // Callers get a copy, so a later load that clears combinedFeeds does not change
                // the returned list.
                return new ArrayList<>(combinedFeeds);
            } else {
                // No new items could be populated
                return new ArrayList<>();
            }
        }
    }

    /**
     * Fetches trending hip-hop results for page + 1, so page 0 requests page 1, and maps each
     * playable result to a song item with one track.
     */
    private ArrayList<MusicPlayerFeed> loadAudiomackSongs(int page) {
        // Build and fetch page
        ArrayList<MusicPlayerFeed> buffer = new ArrayList<>();
        MusicPlayerFeed item;
        ArrayList<MusicPlayerFeed> trackList = null;
        MusicPlayerFeed trackItem;
        SearchResults audiomackResults = new AudiomackService().getTrendingHipHop(page + 1);
        if (audiomackResults != null && audiomackResults.results != null && audiomackResults.results.size() > 0) {
            // An item to process
            for (int i = 0; i < audiomackResults.results.size(); i++) {
                // Results without an id or stream URL, or whose stream URL contains
                // soundcloud.com, are skipped entirely.
                if (!TextUtils.isEmpty(audiomackResults.results.get(i).id)
                        && !TextUtils.isEmpty(audiomackResults.results.get(i).streamUrl) && !audiomackResults.results.get(i).streamUrl.contains("soundcloud.com")) {
                    item = new MusicPlayerFeed();
                    // Title
                    String songTitle = MediaTextUtils.formatTitle(audiomackResults.results.get(i).title);
                    item.setTitle(songTitle);
                    // Artist
                    String artist = audiomackResults.results.get(i).artist;
                    item.setArtist(artist);
                    // Images
                    String imageBig = audiomackResults.results.get(i).image;
                    item.setImage(imageBig);
                    // The same image URL serves as both the large and the small artwork.
                    item.setSmallImage(imageBig);

                    String link = audiomackResults.results.get(i).streamUrl;
                    // Always true here, since the filter above already required a non-empty stream
                    // URL.
                    if (!TextUtils.isEmpty(link)) {
                        trackList = new ArrayList<>();

                        item.setHasTracks(true);
                        item.setQuickPlay(true);
                        item.setQuickDownload(false);
                        item.setLink(link);

                        trackItem = new MusicPlayerFeed();
                        // Title
                        trackItem.setTitle(songTitle);
                        // Artist
                        if (!TextUtils.isEmpty(audiomackResults.results.get(i).featuring)) {
                            // Featured artists appear only on the track: artist A featuring B
                            // gives "A ft. B", while the feed item keeps just A.
                            trackItem.setArtist(artist + " ft. " + audiomackResults.results.get(i).featuring);
                        } else {
                            trackItem.setArtist(artist);
                        }
                        trackItem.setLink(link);
                        // The stream URL is used both as the plain link and as the m3u8 playlist
                        // URL.
                        trackItem.setM3u8Url(link);

                        trackItem.setAlbumTitle("singles");
                        // Album artist
                        trackItem.setAlbumArtist(artist);

                        // Images
                        trackItem.setImage(imageBig);

                        if (!TextUtils.isEmpty(audiomackResults.results.get(i).streamingKeyExpiration)) {
                            // The expiration string is parsed as an int and stored on the track,
                            // not on the feed item.
                            trackItem.setStreamingKeyExpirationTimestamp(Integer.valueOf(audiomackResults.results.get(i).streamingKeyExpiration));
                        }

                        // Source tag "am" marks tracks from this service, as opposed to "spin" in
                        // loadSpinFeeds.
                        trackItem.setContentSource("am");
                        trackList.add(trackItem);
                    }
                    item.setTrackListing(trackList);

                    // Audiomack timestamps are in seconds
                    try {
                        // Seconds become milliseconds, e.g. "1500000000" becomes 1500000000000; a
                        // missing or non-numeric value is swallowed and no timestamp is set.
                        item.setTimeStamp(Long.valueOf(audiomackResults.results.get(i).uploaded) * 1000);
                    } catch (Exception e) {
                    }

                    // Add single track
                    item.setType("song");
                    buffer.add(item);
                }
            }
        }

        // Only page 0 is ordered by TimeStampComparator here; later pages keep the service order
        // until loadFeeds sorts the merged list by title.
        if (page == 0) { // sort by timestamp for page 0
            Collections.sort(buffer, new TimeStampComparator());
        }

        return buffer;
    }

    /**
     * Same mapping as loadAudiomackSongs, applied to the trending reggae results for page + 1;
     * items are likewise typed "song" and tracks tagged "am".
     */
    private ArrayList<MusicPlayerFeed> loadAudiomackSingles(int page) {
        // Build and fetch page
        ArrayList<MusicPlayerFeed> buffer = new ArrayList<>();
        MusicPlayerFeed item;
        ArrayList<MusicPlayerFeed> trackList = null;
        MusicPlayerFeed trackItem;
        SearchResults audiomackResults = new AudiomackService().getTrendingReggae(page + 1);
        if (audiomackResults != null && audiomackResults.results != null && audiomackResults.results.size() > 0) {
            // An item to process
            for (int i = 0; i < audiomackResults.results.size(); i++) {
                // Same filter as the hip-hop list: an id and a stream URL are required, and
                // soundcloud.com URLs are skipped.
                if (!TextUtils.isEmpty(audiomackResults.results.get(i).id)
                        && !TextUtils.isEmpty(audiomackResults.results.get(i).streamUrl) && !audiomackResults.results.get(i).streamUrl.contains("soundcloud.com")) {
                    item = new MusicPlayerFeed();
                    // Title
                    String songTitle = MediaTextUtils.formatTitle(audiomackResults.results.get(i).title);
                    item.setTitle(songTitle);
                    // Artist
                    String artist = audiomackResults.results.get(i).artist;
                    item.setArtist(artist);
                    // Images
                    String imageBig = audiomackResults.results.get(i).image;
                    item.setImage(imageBig);
                    item.setSmallImage(imageBig);

                    String link = audiomackResults.results.get(i).streamUrl;
                    if (!TextUtils.isEmpty(link)) {
                        trackList = new ArrayList<>();

                        item.setHasTracks(true);
                        item.setQuickPlay(true);
                        item.setQuickDownload(false);
                        item.setLink(link);

                        trackItem = new MusicPlayerFeed();
                        // Title
                        trackItem.setTitle(songTitle);
                        // Artist
                        if (!TextUtils.isEmpty(audiomackResults.results.get(i).featuring)) {
                            trackItem.setArtist(artist + " ft. " + audiomackResults.results.get(i).featuring);
                        } else {
                            trackItem.setArtist(artist);
                        }
                        trackItem.setLink(link);
                        trackItem.setM3u8Url(link);

                        trackItem.setAlbumTitle("singles");
                        // Album artist
                        trackItem.setAlbumArtist(artist);

                        // Images
                        trackItem.setImage(imageBig);

                        if (!TextUtils.isEmpty(audiomackResults.results.get(i).streamingKeyExpiration)) {
                            trackItem.setStreamingKeyExpirationTimestamp(Integer.valueOf(audiomackResults.results.get(i).streamingKeyExpiration));
                        }

                        trackItem.setContentSource("am");
                        trackList.add(trackItem);
                    }
                    item.setTrackListing(trackList);

                    // Audiomack timestamps are in seconds
                    try {
                        // Converts upload seconds to milliseconds; parse failures are ignored as
                        // in loadAudiomackSongs.
                        item.setTimeStamp(Long.valueOf(audiomackResults.results.get(i).uploaded) * 1000);
                    } catch (Exception e) {
                    }

                    // Add single track
                    item.setType("song");
                    buffer.add(item);
                }
            }
        }

        // Page 0 is ordered by timestamp; later pages are left for the title sort in loadFeeds.
        if (page == 0) { // sort by timestamp for page 0
            Collections.sort(buffer, new TimeStampComparator());
        }

        return buffer;
    }

    /**
     * Static because it uses no loader state; passes pageSize times page to fetchFeaturedSingles,
     * e.g. a pageSize of 20 and page 2 give 40, and maps the singles to song items whose tracks
     * are tagged "spin".
     */
    private static ArrayList<MusicPlayerFeed> loadSpinFeeds(int page) {
        ArrayList<MusicPlayerFeed> feed = new ArrayList<>();
        MusicPlayerFeed item;
        ArrayList<MusicPlayerFeed> trackList = null;
        MusicPlayerFeed trackItem;
        MixtapeService mixtapesRestClient = new MixtapeService();
        ArrayList<SpinSingle> singles = new ArrayList<>(mixtapesRestClient.fetchFeaturedSingles(Integer.valueOf(MixtapeService.pageSize).intValue() * page));
        if (singles.size() > 0) {
            for (int i = 0; i < singles.size(); i++) {
                // Singles with no artist object are dropped here.
                if (singles.get(i).artist != null) {
                    item = new MusicPlayerFeed();
                    singles.get(i).title.contains(" (Hosted");
                    // Title
                    String songTitle = MediaTextUtils.formatTitle(singles.get(i).title);
                    item.setTitle(songTitle);
                    // Artist
                    String artist = "";
                    if (singles.get(i).artist != null) {
                        artist = singles.get(i).artist.displayName;
                        item.setArtist(artist);
                    } else {
                        item.setArtist("N/A");
                        artist = "N/A";
                    }
                    // Images
                    String imageBig = singles.get(i).cover.large;
                    item.setImage(imageBig);
                    item.setSmallImage(singles.get(i).cover.medium);

                    String link = singles.get(i).audioUrl;
                    if (!TextUtils.isEmpty(link)) {
                        trackList = new ArrayList<>();

                        item.setHasTracks(true);
                        item.setQuickPlay(true);
                        item.setQuickDownload(false);
                        item.setLink(link);

                        trackItem = new MusicPlayerFeed();
                        // Title
                        trackItem.setTitle(MediaTextUtils.formatTitle(songTitle));
                        // Artist
                        trackItem.setArtist(artist);
                        trackItem.setLink(link);
                        trackItem.setM3u8Url(link);

                        // Every track built here is filed under the album title "singles" with the
                        // single's artist as album artist.
                        trackItem.setAlbumTitle("singles");
                        // Album artist
                        trackItem.setAlbumArtist(artist);

                        // Images
                        trackItem.setImage(imageBig);

                        trackItem.setContentSource("spin");
                        trackList.add(trackItem);
                    }
                    item.setTrackListing(trackList);
                    // add single track
                    item.setType("song");

                    // Feed
                    if (!TextUtils.isEmpty(artist) && !artist.equalsIgnoreCase("jc jordan")) {
                        feed.add(item);
                    }
                }
            }
        }

        return feed;
    }
}
