/*
 * Builds the track list for one mixtape, either from a local folder of MP3 files or by fetching an
 * HTML page and scraping its tracks. load hands off to buildFeeds, which picks the source by
 * sourceType. For web pages it fetches through fetchDocument, whose failures fall back to a raw
 * HTTP fetch and then to retryFetch, which tries the same URL and then a mobile-host URL. Before
 * any parsing, buildFeeds fills trackIdMap from the page's scripts, and parseMobileFeeds reads
 * that map later. Each parser stores its list in the feeds field, caches a copy on disk under the
 * loader's url, and returns it, while any exception thrown inside buildFeeds ends in an empty
 * list.
 */
package com.mad.tihh.mixtapes.feed;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.comparators.TrackPositionComparator;
import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.AsyncLoader;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.MediaTextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.blinkenlights.jid3.MP3File;
import org.blinkenlights.jid3.MediaFile;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Mixtape feeds loader
 */
public final class MixtapeFeedLoader2 extends AsyncLoader<List<MusicPlayerFeed>> {

    /**
     * wwwPattern and dotComPattern are used only by the URL rewrite in retryFetch, and both
     * replace just their first match; the rest clean track titles in cleanTitle.
     */
    private static final Pattern wwwPattern = Pattern.compile("http://www");
    private static final Pattern dotComPattern = Pattern.compile(".com");
    private static final Pattern newTagPattern = Pattern.compile("\\(New\\)");
    private static final Pattern newTodayTagPattern = Pattern.compile("\\(New Today\\)");
    private static final Pattern artistPrefixPattern = Pattern.compile("^\\d+(!?(50.*?cent|40.*?glock|2.*?chainz))");
    private static final Pattern leadingDotsPattern = Pattern.compile("^\\.+");
    private static final Pattern leadingDashesPattern = Pattern.compile("^\\-+");
    private static final Pattern leadingSpaceDashPattern = Pattern.compile("^\\s\\-+");
    private static final Pattern durationPattern = Pattern.compile("(\\(\\d+:\\d+\\))");
    /**
     * cleanTitle replaces the whole match, " Ft" plus the one following character that is not a
     * dot, with " Ft ", so "A Ft: B" becomes "A Ft  B" while "A Ft. B" is left as it is.
     */
    private static final Pattern featPattern = Pattern.compile(" Ft[^\\.]");
    /**
     * Passed to String.split through pattern(), so a hyphen splits text only when a space sits on
     * each side: "A - B" gives ["A", "B"], while "A-B" stays whole.
     */
    private static final Pattern separatorPattern = Pattern.compile("\\s* - \\s*");

    /**
     * Shared result list: each parser and loadLocalFiles assigns a fresh list here, fills it and
     * returns it; buildFeeds declares a local of the same name.
     */
    private ArrayList<MusicPlayerFeed> feeds;
    private String url;
    private String imageUrl;
    private String albumTitle;
    private String albumArtist;
    private String mixtapeLink;
    /**
     * Filled by buildFeeds from page script data before a parser runs, mapping a data-track-id-key
     * to its value string reversed; entries persist for the life of this loader.
     */
    private Map<String, String> trackIdMap = new HashMap<>();

    /**
     * Read once from shared preferences when the loader is created; timeoutSeconds is multiplied
     * by 1000 because Jsoup takes its timeout in milliseconds.
     */
    private int retryLimit = App.getSharedPrefsKeyNetworkRetry();
    private int timeoutSeconds = App.getSharedPrefsKeyNetworkTimeout();
    /**
     * The two budgets used by retryFetch; they are never reset, so they cap retries across every
     * fetchDocument call this loader makes, including calls made through loadFeeds.
     */
    private int primaryRetryCount = 0;
    private int fallbackRetryCount = 0;

    /**
     * Compared in buildFeeds: the value tested there makes url a local directory path, and any
     * other value makes it a web page URL.
     */
    private int sourceType;

    @Override
    public final List<MusicPlayerFeed> load() {
        // Delegates to buildFeeds; all network and file I/O runs synchronously inside this call.
        return buildFeeds();
    }

    /**
     * Here url is null and sourceType is 0, so buildFeeds skips fetching and returns an empty
     * list; loadFeeds can still be called with explicit arguments.
     */
    public MixtapeFeedLoader2(Context context) {
        super(context);
    }

    /**
     * imageURI, albumTitle and albumArtist are copied onto every track, and mixtapeURL becomes
     * each track's share and mixtape link; the web parsers split albumTitle, so it must be
     * non-null there.
     */
    public MixtapeFeedLoader2(Context context, int sourceType, String url, String imageURI, String albumTitle, String albumArtist, String mixtapeURL) {
        super(context);
        this.url = url;
        this.imageUrl = imageURI;
        this.albumTitle = albumTitle;
        this.albumArtist = albumArtist;
        this.mixtapeLink = mixtapeURL;
        this.sourceType = sourceType;
    }

    /**
     * Picks the source, fetches, extracts the script id map and then dispatches on the url prefix;
     * a null url, an empty document or an unknown host each yield an empty list.
     */
    private List<MusicPlayerFeed> buildFeeds() {
        try {
            List<MusicPlayerFeed> feeds;
            if (sourceType == 200000) {
                feeds = loadLocalFiles(url);
            } else {
                Document doc = null;
                if (!TextUtils.isEmpty(url)) {
                    doc = fetchDocument(url);
                }
                // doc.toString() serialises the whole tree just to test whether any markup came
                // back.
                if (doc != null && !TextUtils.isEmpty(doc.toString())) {

                    // Track ids are stored in the page's script data as key:value pairs with reversed values
                    Elements elements = doc.getElementsByTag("script");
                    for (Element element : elements) {
                        for (DataNode node : element.dataNodes()) {
                            // Only script blocks containing "trackIds" are read, and from each
                            // only the first {...} object is taken; for example
                            // {"a1":"321","b2":"654"} loses its quotes and splits into "a1:321"
                            // and "b2:654".
                            if (node.getWholeData().contains("trackIds")) {
                                Pattern pattern = Pattern.compile("\\{([^}]*?)\\}");
                                Matcher matcher = pattern.matcher(node.getWholeData().toString());
                                if (matcher.find()) {
                                    String keyVal = matcher.group(1).replace("\"", "");
                                    List<String> list = Arrays.asList(keyVal.split("\\s*,\\s*"));
                                    if (list != null && list.size() > 0) {
                                        for (int i = 0; i < list.size(); i++) {
                                            String[] split = list.get(i).split(":");
                                            for (int j = 0; j < split.length; j++) {
                                                // j moves by two per pass (the j++ below plus the
                                                // loop step), so each key token pairs with the token
                                                // after it, reversed: "a1:321" stores a1 mapped to
                                                // "123". Later script blocks overwrite equal keys.
                                                trackIdMap.put(split[j], new StringBuffer(split[j + 1]).reverse().toString());
                                                j++;
                                            }
                                        }
                                    }
                                }
                            }
                        }

                    }

                    // The parser is chosen from the url field, not from whichever host the retries
                    // in fetchDocument finally reached.
                    if (url.startsWith("http://www.livemixtapes.com/")
                            || url.startsWith("http://club.livemixtapes.com/")
                            || url.startsWith("http://indy.livemixtapes.com/")) {
                                feeds = parseLegacyFeeds(doc, imageUrl, albumTitle, albumArtist, mixtapeLink);
                    } else if (url.startsWith("http://mobile.livemixtapes.com")) {
                        feeds = parseMobileFeeds(doc, imageUrl, albumTitle, albumArtist, mixtapeLink);
                    } else {
                        // A URL on any other host still performs the fetch and script scan but
                        // produces no tracks.
                        feeds = new ArrayList<>();
                    }
                } else {
                    feeds = new ArrayList<>();
                }
            }
            return feeds;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * Returns the parsed page or null. Jsoup goes first; on any exception or OutOfMemoryError it
     * retries once with a raw HTTP fetch, and if that also fails it hands off to retryFetch.
     * fetchDocument and retryFetch call each other, and the depth of that recursion is bounded
     * only by the two retry counters.
     */
    private Document fetchDocument(final String url) {
        Document doc = null;
        try {
            doc = Jsoup.connect(url)
                    .timeout(timeoutSeconds * 1000)
                    .userAgent(AppConstants.USER_AGENT)
                    .referrer(AppConstants.REFERRER)
                    .method(Connection.Method.GET)
                    .execute()
                    .parse();
        } catch (Exception | OutOfMemoryError error) {
            try {
                // Requests a garbage collection before the second attempt, since this catch also
                // handles OutOfMemoryError from the first parse.
                System.gc();
                String html = fetchRawHtml(url);
                // A null from fetchRawHtml means an IOException, so it is turned into an exception
                // to reach the retry path below.
                if (html == null) {
                    throw new IOException("No content from " + url);
                }
                doc = Jsoup.parse(html);
            } catch (Exception e) {
                return retryFetch(url);
            }
        }

        // When both fetch paths succeed, doc is non-null and is returned straight away.
        if (doc != null) {
            return doc;
        } else {
            try {
                // A null doc reaching this point schedules a retry on the main looper after 2000
                // ms, or retries at once if posting throws; either way this call still returns
                // null and the retry's result is not used here.
                final DelayedHandler delayedHandler = new DelayedHandler(Looper.getMainLooper());
                delayedHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        retryFetch(url);
                    }
                }, 2000L);
            } catch (Exception e) {
                retryFetch(url);
            }
        }
        return doc;
    }

    /**
     * Fetches the page with Apache HttpClient as a plain string; used only as the second attempt
     * inside fetchDocument.
     */
    private static String fetchRawHtml(String url) {
        String content = "";
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            InputStream inputStream = httpClient.execute(new HttpGet(url)).getEntity().getContent();
            BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder sb = new StringBuilder();
            String line = null;
            // readLine drops line terminators, so the lines are joined with no newline between
            // them. Any IOException yields null, not partial content.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            inputStream.close();
            content = sb.toString();
        } catch (IOException ignored) {
            content = null;
        } finally {
            // Runs even when the request fails, so the client's connections are always released.
            httpClient.getConnectionManager().shutdown();
        }
        return content;
    }

    /**
     * Two budgets per loader instance: up to retryLimit refetches of the same URL, then up to
     * retryLimit more against the mobile host. The counters are never reset, so one loader makes
     * at most 2 * retryLimit retries in total. Returns the retried document, or null once both
     * budgets are spent.
     */
    final Document retryFetch(String url) {
        if (primaryRetryCount < retryLimit) {
            primaryRetryCount++;
            return fetchDocument(url);
        } else {
            if (fallbackRetryCount < retryLimit) {
                fallbackRetryCount++;
                if (url.startsWith("http://indy")) {
                    return fetchDocument(dotComPattern.matcher(url).replaceFirst(".com/indy").replaceFirst("http://indy", "http://mobile"));
                } else {
                    return fetchDocument(wwwPattern.matcher(url).replaceFirst("http://mobile"));
                }
            }
        }
        return null;
    }

    /**
     * Parses the older page layout. It reads the upload date once, then builds one track per
     * track-check element, pairing it by index with the li h3 heading that supplies the title.
     * Falls through to parseMobileFeeds when doc is null.
     */
    private ArrayList<MusicPlayerFeed> parseLegacyFeeds(Document doc,
                                                        String imageUrl,
                                                        String albumTitle,
                                                        String albumArtist,
                                                        String mixtapeLink) {

        if (doc != null) {

            String strDate = null;
            Date parsedDate = null;
            try {
                // Takes the text of the last div inside div.mixtape-views, drops "Uploaded " and
                // parses it as MM/dd/yyyy; any failure leaves parsedDate null and strDate holding
                // the raw text, or null if no such div exists.
                Elements mixTapeViews = doc.select("div.mixtape-views");
                Element viewsDiv = mixTapeViews.select("div").last();
                strDate = viewsDiv.text();
                SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                parsedDate = dateParser.parse(strDate.replace("Uploaded ", ""));
            } catch (Exception ignored) {
            }

            Calendar cal = null;
            if (parsedDate != null) {
                // A parsed date is rewritten as "dd MMMM yyyy" in the default locale, and cal
                // keeps it so the year can be set on each track.
                SimpleDateFormat dateWriter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                strDate = dateWriter.format(parsedDate);
                cal = Calendar.getInstance();
                cal.setTime(parsedDate);
            }

            doc.select("div.mixtape-desc").text();
            feeds = new ArrayList<>();
            Elements songList;
            Elements mp3Elements = doc.select("li h3");
            String lmMixtapeId = "";
            try {
                // The mixtape id is the second path segment of the document location, so
                // "/mixtapes/123/name" gives "123"; fewer segments leave it empty.
                lmMixtapeId = Uri.parse(doc.location()).getPathSegments().get(1);
            } catch (Exception ignored) {
            }

            if (mp3Elements.size() >= 0) {
                songList = doc.getElementsByClass("track-check");
            } else {
                songList = null;
            }

            if (songList != null) {
                // Needs at least as many li h3 elements as track-check elements, because
                // mp3Elements.get(i) throws otherwise and buildFeeds then returns an empty list.
                for (int i = 0; i <= songList.size() - 1; i++) {
                    MusicPlayerFeed feed = new MusicPlayerFeed();
                    feed.setSmallImage(imageUrl);
                    feed.setImage(imageUrl);
                    feed.setLmMixtapeId(lmMixtapeId);

                    // "Artist - Album (New)" splits into artist "Artist" and album "Album (New)",
                    // which loses its tags and becomes "Album " below; a title with no " - " keeps
                    // its full text as the album.
                    List<String> tokens = Arrays.asList(albumTitle.split(separatorPattern.pattern()));
                    if (tokens != null) {
                        if (tokens.size() > 0) {
                            if (tokens.size() > 0) {
                                if (tokens.get(0) != null) {
                                    String artist = tokens.get(0);
                                    if (!TextUtils.isEmpty(artist)) {
                                        feed.setArtist(artist);
                                    }
                                }
                            }
                            if (tokens.size() < 2) {
                                feed.setAlbumTitle(albumTitle);
                                // With no div.directory link on the page, viewsDiv is null and the
                                // album title is kept as given.
                                Elements mixTapeViews = doc.select("div.directory");
                                Element viewsDiv = mixTapeViews.select("a").last();
                                String artistTitle = viewsDiv != null ? viewsDiv.text() : "";
                                if (!TextUtils.isEmpty(artistTitle)) {
                                    // With a directory link present, the album title loses its
                                    // "(New Today)" and "(New)" tags; the Today form is removed
                                    // first so "(New)" cannot leave "Today)" behind.
                                    feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(albumTitle).replaceAll("")).replaceAll(""));
                                }
                            } else {
                                if (tokens.get(1) != null) {
                                    String album = tokens.get(1);
                                    if (!TextUtils.isEmpty(album)) {
                                        feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(album).replaceAll("")).replaceAll(""));
                                    }
                                }
                            }
                        } else {
                            feed.setAlbumTitle(albumTitle);
                            Elements mixTapeViews = doc.select("div.directory");
                            Element viewsDiv = mixTapeViews.select("a").last();
                            String artistTitle = viewsDiv != null ? viewsDiv.text() : "";
                            if (!TextUtils.isEmpty(artistTitle)) {
                                feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(albumTitle).replaceAll("")).replaceAll(""));
                            }
                        }
                    }

                    feed.setShareLink(mixtapeLink);
                    feed.setMixtapeLink(mixtapeLink);
                    String title = mp3Elements.get(i).text();
                    title = cleanTitle(title);

                    // Text that still holds "Votes" was not a date, so no release date is set for
                    // it.
                    if (!TextUtils.isEmpty(strDate) && !strDate.contains("Votes")) {
                        feed.setReleaseDate(strDate.replace("Uploaded ", ""));
                    }
                    if (cal != null) {
                        feed.setYear(cal.get(Calendar.YEAR));
                    }
                    if (!TextUtils.isEmpty(albumArtist)) {
                        feed.setAlbumArtist(albumArtist);
                    }

                    if (title != null) {
                        feed.setTitle(title);
                        // A cleaned title like "Artist - Song" overrides the album-level artist
                        // with "Artist" and keeps "Song" as the title; a title with no separator
                        // keeps the artist taken from the album title.
                        List<String> artistTitle = splitArtistTitle(title);
                        if (artistTitle != null && artistTitle.size() > 1) {
                            feed.setArtist(artistTitle.get(0));
                            feed.setTitle(MediaTextUtils.formatTitle(artistTitle.get(1)));
                        }
                    }

                    // Non-digits are stripped from the checkbox value, e.g. "t0012345" gives
                    // "0012345"; the next checks look for host names in that digit-only string.
                    String trackId = songList.get(i).attr("value");
                    trackId = trackId.replaceAll("[^\\d]", "");

                    if (trackId.contains("http://club.livemixtapes.com/")) {
                        feed.setLink(trackId);
                    } else if (trackId.contains("http://indy.livemixtapes.com/")) {
                        feed.setLink(trackId);
                    } else {
                        feed.setLink("http://www.livemixtapes.com/" + trackId);
                    }
                    // Keeps only the last six digits: "0012345" becomes "012345",
                    // stripLeadingZeros turns that into "12345", and the mobile download link ends
                    // in 12345.
                    if (trackId.length() > 6) {
                        trackId = trackId.substring(trackId.length() - 6);
                    }
                    String mobileLink = stripLeadingZeros(trackId);
                    mobileLink = keepDigits(mobileLink);
                    // Because it is set last, the mobile download URL is the link each track
                    // keeps.
                    feed.setLink("http://mobile.livemixtapes.com/download/" + mobileLink);

                    feed.setType("mixtape");
                    feed.setContentSource("sourcelm");
                    feeds.add(feed);
                }

                // The cache is keyed by the url field and gets a copy of the list; a failure is
                // logged and does not stop the parse result from being returned.
                try {
                    if (feeds != null && feeds.size() > 0) {
                        ArrayList<MusicPlayerFeed> temp = new ArrayList<>(this.feeds);
                        DiskCachedFeed dcf = new DiskCachedFeed(temp);
                        App.putTracklistDiskCache(url, dcf);
                    }
                } catch (Exception e) {
                    ErrorLogger.log(e);
                }

                if (mp3Elements != null) {
                    mp3Elements.clear();
                }

                return feeds;
            }
        }
        // Reached when doc is null, and parseMobileFeeds then returns an empty list.
        return parseMobileFeeds(doc, imageUrl, albumTitle, albumArtist, mixtapeLink);
    }

    /**
     * Fetches url through the same retry chain and always parses it as a mobile page; the result
     * is cached under the url field, not the url passed in here.
     */
    public final ArrayList<MusicPlayerFeed> loadFeeds(String url, String imageURI, String albumTitle, String albumArtist, String mixtapeURL) {
        Document doc = fetchDocument(url);
        return parseMobileFeeds(doc, imageURI, albumTitle, albumArtist, mixtapeURL);
    }

    /**
     * Parses the mobile page layout. It makes a separate Jsoup request for the desktop version of
     * mixtapeLink, used only for the upload date, and then builds one track per track element.
     * Returns an empty list when doc or its body is null.
     */
    private ArrayList<MusicPlayerFeed> parseMobileFeeds(Document doc,
                                                        String imageUrl,
                                                        String albumTitle,
                                                        String albumArtist,
                                                        String mixtapeLink) {
        if (doc != null && doc.body() != null) {

            String mtViews = null;
            String strDate = null;
            Date parsedDate = null;

            if (mixtapeLink != null) {
                try {
                    // This fetch bypasses fetchDocument, so it is never retried and does not use
                    // the retry counters; any failure just leaves the release date and year unset.
                    String webUrl = mixtapeLink.replace("http://mobile.livemixtapes.com", "http://www.livemixtapes.com/");
                    Document mtReviewsDoc = Jsoup.connect(webUrl)
                            .timeout(timeoutSeconds * 1000)
                            .userAgent(AppConstants.USER_AGENT)
                            .referrer(AppConstants.REFERRER)
                            .method(Connection.Method.GET)
                            .execute()
                            .parse();

                    Elements mixTapeViews = mtReviewsDoc.select("div.mixtape-views");
                    Element viewsDiv = mixTapeViews.select("div").last();
                    mtViews = viewsDiv.text();
                } catch (Exception ignored) {
                }
            }

            if (!TextUtils.isEmpty(mtViews)) {
                strDate = mtViews;
                try {
                    SimpleDateFormat dateParser = new SimpleDateFormat("MM/dd/yyyy", Locale.getDefault());
                    parsedDate = dateParser.parse(mtViews.replace("Uploaded ", ""));
                } catch (Exception ignored) {
                }
            }

            Calendar cal = null;
            if (parsedDate != null) {
                SimpleDateFormat dateWriter = new SimpleDateFormat("dd MMMM yyyy", Locale.getDefault());
                strDate = dateWriter.format(parsedDate);
                cal = Calendar.getInstance();
                cal.setTime(parsedDate);
            }

            feeds = new ArrayList<>();
            Elements mp3Elements = doc.body().
                    select("div#content").
                    select("div#tracks").
                    select("div.track.track-downloadable.track-streamable");
            // Pages whose tracks lack the downloadable class fall back to streamable-only tracks.
            if (mp3Elements.isEmpty()) {
                mp3Elements = doc.body().
                        select("div#content").
                        select("div#tracks").
                        select("div.track.track-streamable");
            }

            String lmMixtapeId = "";
            try {
                lmMixtapeId = Uri.parse(doc.location()).getPathSegments().get(1);
            } catch (Exception ignored) {
            }

            if (!mp3Elements.isEmpty()) {
                for (Element mp3Element : mp3Elements) {
                    MusicPlayerFeed feed = new MusicPlayerFeed();
                    feed.setSmallImage(imageUrl);
                    feed.setImage(imageUrl);
                    feed.setLmMixtapeId(lmMixtapeId);

                    List<String> tokens = Arrays.asList(albumTitle.split(separatorPattern.pattern()));
                    if (tokens != null) {
                        if (tokens.size() > 0) {
                            if (tokens.size() > 0) {
                                if (tokens.get(0) != null) {
                                    String artist = tokens.get(0);
                                    if (!TextUtils.isEmpty(artist)) {
                                        feed.setArtist(artist);
                                    }
                                }
                            }
                            if (tokens.size() < 2) {
                                feed.setAlbumTitle(albumTitle);
                                Elements mixTapeViews = doc.select("div.directory");
                                Element viewsDiv = mixTapeViews.select("a").last();
                                String artistTitle = viewsDiv != null ? viewsDiv.text() : "";
                                if (!TextUtils.isEmpty(artistTitle)) {
                                    feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(albumTitle).replaceAll("")).replaceAll(""));
                                }
                            } else {
                                if (tokens.get(1) != null) {
                                    String album = tokens.get(1);
                                    if (!TextUtils.isEmpty(album)) {
                                        feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(album).replaceAll("")).replaceAll(""));
                                    }
                                }
                            }
                        } else {
                            feed.setAlbumTitle(albumTitle);
                            Elements mixTapeViews = doc.select("div.directory");
                            Element viewsDiv = mixTapeViews.select("a").last();
                            String artistTitle = viewsDiv != null ? viewsDiv.text() : "";
                            if (!TextUtils.isEmpty(artistTitle)) {
                                feed.setAlbumTitle(newTagPattern.matcher(newTodayTagPattern.matcher(albumTitle).replaceAll("")).replaceAll(""));
                            }
                        }
                    }
                    feed.setShareLink(mixtapeLink);
                    feed.setMixtapeLink(mixtapeLink);
                    String title = mp3Element.select("div.track-content").select("div.track-title").text();
                    title = cleanTitle(title);
                    if (!TextUtils.isEmpty(strDate) && !strDate.contains("Votes")) {
                        feed.setReleaseDate(strDate.replace("Uploaded ", ""));
                    }
                    if (cal != null) {
                        feed.setYear(cal.get(Calendar.YEAR));
                    }
                    if (!TextUtils.isEmpty(albumArtist)) {
                        feed.setAlbumArtist(albumArtist);
                    }
                    if (title != null) {
                        feed.setTitle(title);
                        // A leading two-digit number with a dot is removed before splitting, so
                        // "03. Artist - Song" is split as "Artist - Song"; the unsplit title keeps
                        // the number.
                        List<String> artistTitle = splitArtistTitle(title.replaceFirst("^\\d{2}\\.", "").trim());
                        if (artistTitle != null && artistTitle.size() > 1) {
                            feed.setArtist(artistTitle.get(0));
                            feed.setTitle(MediaTextUtils.formatTitle(artistTitle.get(1)));
                        }
                    }

                    String trackId = mp3Element.attr("data-track-id");

                    // A data-track-id equal to this literal means the real id has to come from
                    // data-track-id-key through trackIdMap.
                    if (!trackId.equalsIgnoreCase("9999999")) {

                        if (trackId.contains("http://club.livemixtapes.com/")) {
                            feed.setLink(trackId);
                        } else if (trackId.contains("http://indy.livemixtapes.com/")) {
                            feed.setLink(trackId);
                        } else {
                            feed.setLink("http://www.livemixtapes.com/" + trackId);
                        }

                        // Leading zeros are stripped while keeping a single zero, then only digits
                        // and dots are kept, e.g. "007" gives "7" for the download link.
                        String mobileLink = stripLeadingZeros(trackId);
                        mobileLink = keepDigits(mobileLink);
                        feed.setLink("http://mobile.livemixtapes.com/download/" + mobileLink);

                    } else {
                        String trackIdKey = mp3Element.attr("data-track-id-key");
                        if (trackIdKey.contains("http://club.livemixtapes.com/")) {
                            feed.setLink(trackIdKey);
                        } else if (trackIdKey.contains("http://indy.livemixtapes.com/")) {
                            feed.setLink(trackIdKey);
                        } else {
                            feed.setLink("http://www.livemixtapes.com/" + trackIdMap.get(trackIdKey));
                        }
                        // The key is resolved through trackIdMap, which buildFeeds filled from the
                        // page's script data before this parser ran.
                        feed.setLink("http://mobile.livemixtapes.com/download/" + trackIdMap.get(trackIdKey));
                    }

                    feed.setType("mixtape");
                    feed.setContentSource("sourcelm");
                    feeds.add(feed);
                }
            }

            try {
                if (feeds != null && feeds.size() > 0) {
                    ArrayList<MusicPlayerFeed> temp = new ArrayList<>(this.feeds);
                    DiskCachedFeed dcf = new DiskCachedFeed(temp);
                    App.putTracklistDiskCache(url, dcf);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }

            if (mp3Elements != null) {
                mp3Elements.clear();
            }
            // Returns the shared field, which is a fresh empty list when no track elements were
            // found.
            return this.feeds;

        } else {
            return new ArrayList<>();
        }
    }

    /**
     * Lists a directory and makes one track per file whose name contains ".mp3", filling the
     * fields from the ID3v2 tag when it can be read. Album image and title come from the loader's
     * fields, not from arguments. Returns an empty list when listFiles returns null, which happens
     * when the path is not a directory or cannot be read.
     */
    private ArrayList<MusicPlayerFeed> loadLocalFiles(String currentDirUri) {
        PlaybackController.playTrack("local");
        File directory = new File(currentDirUri);
        File[] files = directory.listFiles();

        if (files != null) {
            feeds = new ArrayList<>();
            for (int i = 0; i < files.length; i++) {
                MusicPlayerFeed feed = new MusicPlayerFeed();
                // Matches ".mp3" anywhere in the name and is case-sensitive, so "a.MP3" is
                // skipped.
                if (files[i].getName().contains(".mp3")) {
                    Date lastModDate = new Date(files[i].lastModified());
                    SimpleDateFormat sdf = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.getDefault());
                    String dateModified = sdf.format(lastModDate);

                    // Every ".mp3" occurrence is removed from the name, so "mix.mp3" gives the
                    // title "mix".
                    feed.setTitle(files[i].getName().replace(".mp3", ""));
                    feed.setPubDate(dateModified);
                    feed.setLink(files[i].getAbsolutePath().toString());
                    feed.setLocation(directory.getAbsolutePath());
                    String image = "";
                    if (!TextUtils.isEmpty(imageUrl)) {
                        image = imageUrl;
                    }
                    feed.setImage(image);
                    String lmvAlbumTitle = "";
                    if (!TextUtils.isEmpty(albumTitle)) {
                        lmvAlbumTitle = albumTitle;
                    }
                    feed.setAlbumTitle(lmvAlbumTitle);

                    // A file that fails to parse, or has no ID3v2 tag, still gets added with only
                    // its name, date, path, image and album title.
                    try {
                        File file = new File(feed.getLink());
                        MediaFile mp3File = new MP3File(file);
                        if (mp3File.getID3V2Tag() != null) {
                            String artist = mp3File.getID3V2Tag().getArtist();
                            if (artist != null) {
                                feed.setAlbumArtist(artist);
                                feed.setArtist(artist);
                            }
                            int year = mp3File.getID3V2Tag().getYear();
                            // Only a positive tag year is recorded, and it becomes the release
                            // date string, e.g. 2 digits stay "12", not a full date.
                            if (year > 0) {
                                feed.setReleaseDate(String.valueOf(year));
                            }
                            String comment = mp3File.getID3V2Tag().getComment();
                            if (!TextUtils.isEmpty(comment)) {
                                // Only the first comma-separated part of the tag comment becomes
                                // the share link, unless it contains the quoted phrase.
                                List<String> artistTitle = Arrays.asList(comment.split(",\\s*"));
                                if (artistTitle != null) {
                                    if (!artistTitle.get(0).contains("download the app from")) {
                                        feed.setShareLink(artistTitle.get(0));
                                    }
                                }
                            }
                            feed.setTrackPosition(mp3File.getID3V2Tag().getTrackNumber());
                        }
                    } catch (Exception ignored) {
                    }
                    feed.setType("mixtape_downloads");
                    feeds.add(feed);
                    // Sorting after each insert keeps the list ordered by track position as it
                    // grows, so the returned list is sorted either way.
                    Collections.sort(feeds, new TrackPositionComparator());
                }
            }
        } else {
            return new ArrayList<>();
        }
        return feeds;
    }

    /**
     * Removes leading zeros but always keeps at least one digit: "000123" gives "123", and "000"
     * gives "0" because the lookahead stops the match before the last zero.
     */
    private static String stripLeadingZeros(String trackId) {
        return trackId.replaceFirst("^0+(?!$)", "");
    }
    
    /**
     * Keeps digits and dots only, so "12a.3" gives "12.3".
     */
    private static String keepDigits(String value) {
        return value.replaceAll("[^\\d.]", "");
    }

    /**
     * Order matters: tags and the first "(m:ss)" duration go first, so leading dashes and dots
     * exposed by that removal can then be stripped. Example: "Song (New) (3:45)" becomes "Song"
     * after the tag, the duration and the trailing spaces are removed.
     */
    private static String cleanTitle(String title) {
        title = newTagPattern.matcher(title).replaceAll("");
        title = newTodayTagPattern.matcher(title).replaceAll("");
        title = durationPattern.matcher(title).replaceFirst("");
        title = leadingSpaceDashPattern.matcher(title).replaceFirst("");
        title = leadingDashesPattern.matcher(title).replaceFirst("");
        title = leadingDotsPattern.matcher(title).replaceFirst("");
        title = artistPrefixPattern.matcher(title).replaceFirst("");
        title = featPattern.matcher(title).replaceAll(" Ft ");
        return title.trim();
    }

    /**
     * Splits on the spaced hyphen; "A - B - C" yields three parts, and callers use only parts 0
     * and 1, while a value with no separator yields a single part.
     */
    private static List<String> splitArtistTitle(String value) {
        List<String> artistTitle = Arrays.asList(value.split(separatorPattern.pattern()));
        return artistTitle;
    }
}
