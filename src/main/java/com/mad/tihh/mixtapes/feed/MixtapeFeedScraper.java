/*
 * Builds lists of MusicPlayerFeed entries for the app. For each feed type it picks among the disk
 * cache, a JSON mixtape API, scraped HTML listing pages and a song search service. load() runs
 * buildFeed, which switches on feedType. Most branches first look up the disk cache under a key
 * made from the feed type and page, and on a miss call a fetcher such as loadApiFeed,
 * parseFeedPage, parseUpcomingPage or mergeSearchResults. The fetchers share instance state:
 * mainResults and the other result lists, cacheKey, and the calendar and date fields. buildFeed
 * must set cacheKey before a fetcher runs for that fetcher to write its result back to the disk
 * and memory caches. Listing pages mostly come through fetchDocument, which retries through
 * retryFetch up to a preference limit, while hasPlayableTrack and isAudioUrl probe a page's first
 * entry to decide whether the whole page is kept.
 */
package com.mad.tihh.mixtapes.feed;

import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;

import com.mad.AudiomackService;
import com.mad.lib.lms.results.SearchResults;
import com.mad.lib.lms.MixtapeService;
import com.mad.lib.lms.model.Mixtapes;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.comparators.SearchSortOrderComparator;
import com.mad.tihh.mixtapes.comparators.TimeStampComparator;
import com.mad.tihh.mixtapes.comparators.UpcomingComparator;
import com.mad.tihh.mixtapes.loader.MixtapeLoader;
import com.mad.tihh.mixtapes.model.DiskCachedFeed;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.AsyncLoader;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.utils.MediaTextUtils;
import com.mad.tihh.mixtapes.utils.RandomUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.UnsupportedMimeTypeException;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class MixtapeFeedScraper extends AsyncLoader {

    protected int searchType;

    protected String searchQuery;

    /**
     * Set to the wall-clock time at the start of every buildFeed call. loadApiFeed subtracts each
     * mixtape's parsed date from it, so a mixtape dated 100,000,000 ms (about 27.8 hours) earlier
     * is flagged new, while one 200,000,000 ms old is not.
     */
    private long requestTime;

    /**
     * Year appended to scraped dates by parseUpcomingDate, because the page text gives only month
     * and day. parseUpcomingPage sets it from a fresh Calendar in the default time zone before any
     * date is parsed.
     */
    private int currentYear;

    /**
     * Created by parseUpcomingPage and read there only for its year (Calendar field 1 is
     * Calendar.YEAR).
     */
    private Calendar calendarZone;

    /**
     * Shared scratch calendar. toDate moves it to the requested instant and returns its time, so
     * toDate needs this calendar to exist already, and each call overwrites the previous instant.
     */
    private Calendar calendarNow;

    private String timeZoneId;

    private String dateString;

    /**
     * Last date made by parseUpcomingDate or toDate. Every caller reads it right after setting it
     * and stores it on an entry, so it carries no meaning from one entry to the next.
     */
    private Date upcomingDate;

    /**
     * Pattern "MMM dd yyyy" in the default locale, built by parseUpcomingPage and used by
     * parseUpcomingDate, so month abbreviations are matched in the device language.
     */
    private SimpleDateFormat dateFormat;

    /**
     * Orders the dated and countdown lists in parseUpcomingPage; a new instance is made on every
     * call.
     */
    private UpcomingComparator upcomingComparator;

    /**
     * The capture group takes the text between the first '=' after "TimeRemaining" and the next
     * ';'. Both lazy parts start empty and backtracking grows the group, so "TimeRemaining =
     * 3600;" captures " 3600", which the caller trims to "3600". It is compiled with DOTALL, so a
     * match may span line breaks.
     */
    private String countdownRegex = "TimeRemaining.*?=.*?(.*?);";

    /**
     * Page index from the constructor. buildFeed adds it to a per-feed base to form cacheKey and
     * puts it in the p parameter of the listing URLs.
     */
    private int pageNumber;

    /**
     * Holds the latest parse result of fetchDocument, which returns this field rather than a
     * local. A delayed retry writes its result here after fetchDocument has already returned.
     */
    private Document document = null;

    /**
     * Matches the thumbnail file name. Replacing it with "cover.jpg" turns a thumbnail URL into
     * the full cover URL, e.g. ".../x/tn_cover.jpg" becomes ".../x/cover.jpg".
     */
    private static final Pattern TN_COVER_PATTERN = Pattern.compile("tn_cover.jpg");

    /**
     * Read only by isExcludedFeed, which swaps its first match in the club host prefix for the
     * mobile prefix.
     */
    private static final Pattern WWW_PATTERN = Pattern.compile("http://www");

    /**
     * The http and https patterns are read through pattern() as plain string prefixes for
     * startsWith, never as regular expressions.
     */
    private static final Pattern HTTP_PATTERN = Pattern.compile("http://");

    private static final Pattern HTTPS_PATTERN = Pattern.compile("https://");

    /**
     * Gathers raw API search hits from all three result pages in searchApiResults before they are
     * converted. It is reset at the start of each call.
     */
    private ArrayList<Mixtapes.Mixtape> apiMixtapes;

    /**
     * cleanTitle strips both marker patterns, but parseFeedPage first tests the raw text for the
     * same markers.
     */
    private static final Pattern NEW_MARKER_PATTERN = Pattern.compile("\\(New\\)");

    private static final Pattern NEW_TODAY_PATTERN = Pattern.compile("\\(New Today\\)");

    /**
     * Matches only a leading digit run followed by an optional '!' and one of three fixed word
     * sequences, so a bare numbered prefix such as "12 Title" is left as it is.
     */
    private static final Pattern LEADING_NUMBER_PATTERN = Pattern.compile("^\\d+(!?(50.*?cent|40.*?glock|2.*?chainz))");

    /**
     * The dot and dash patterns each remove one leading run. Inside cleanTitle the order is
     * space-and-dashes, then dashes, then dots.
     */
    private static final Pattern LEADING_DOTS_PATTERN = Pattern.compile("^\\.+");

    private static final Pattern LEADING_DASHES_PATTERN = Pattern.compile("^\\-+");

    private static final Pattern LEADING_SPACE_DASHES_PATTERN = Pattern.compile("^\\s\\-+");

    /**
     * Matches a duration in parentheses such as "(3:45)"; cleanTitle removes only the first one.
     */
    private static final Pattern TIME_PATTERN = Pattern.compile("(\\(\\d+:\\d+\\))");

    /**
     * The character after "Ft" is part of the match and is replaced along with it. A following dot
     * stops the match, so " Ft. Name" is left as is, while " Ft Name" is rewritten to the same "
     * Ft Name".
     */
    private static final Pattern FEAT_PATTERN = Pattern.compile(" Ft[^\\.]");

    /**
     * Used through pattern() as the split regex: a hyphen with a space on each side, plus any
     * extra whitespace. "A - B" splits into "A" and "B", while a hyphen inside a word, as in
     * "A-B", does not split.
     */
    private static final Pattern ARTIST_SEPARATOR_PATTERN = Pattern.compile("\\s* - \\s*");

    /**
     * Working list shared by every fetcher. Each one replaces it with a new list at its start,
     * fills it and usually returns this same list, so later changes through the field show in a
     * list already returned. buildFeed wraps each result in a new ArrayList.
     */
    private ArrayList<MusicPlayerFeed> mainResults;

    /**
     * Entries from loadApiFeed dated within the last 48 hours; they are placed ahead of the older
     * ones in the returned list.
     */
    private ArrayList<MusicPlayerFeed> newResults;

    private ArrayList<MusicPlayerFeed> featuredResults;

    /**
     * Countdown entries whose release time is given in seconds. parseUpcomingPage and
     * loadUnreleased add to it, and parseUpcomingPage places these entries after the dated ones.
     */
    private ArrayList<MusicPlayerFeed> unreleasedResults;

    /**
     * Entries whose block text says "Coming Soon!". They carry no date and go last in the upcoming
     * feed.
     */
    private ArrayList<MusicPlayerFeed> comingSoonResults;

    /**
     * Entries whose release date is parsed from the page text; after sorting they lead the
     * upcoming feed.
     */
    private ArrayList<MusicPlayerFeed> upcomingResults;

    /**
     * Disk-cached list for the current key. buildFeed returns a copy of it instead of fetching
     * when it is non-empty.
     */
    private ArrayList<MusicPlayerFeed> cachedResults;

    /**
     * Key under which fetchers store results in the disk and memory caches; 0 means no write.
     * buildFeed sets it per feed type. Branches that do not set it (shuffle, search, loader) keep
     * whatever an earlier buildFeed on this instance left, starting from 0.
     */
    private int cacheKey = 0;

    /**
     * Read once from shared preferences when the object is built. Together with retryCount it
     * limits how many times retryFetch may call fetchDocument again.
     */
    private int retryLimit = App.getSharedPrefsKeyNetworkRetry();

    /**
     * retryFetch increments it and nothing resets it, so the limit counts retries across every URL
     * this instance fetches, not per URL.
     */
    private int retryCount = 0;

    /**
     * Seconds from shared preferences. Jsoup takes milliseconds, so it is multiplied by 1000; for
     * example, 15 becomes 15000.
     */
    private int timeoutSeconds = App.getSharedPrefsKeyNetworkTimeout();

    private boolean shuffleEnabled = false;

    /**
     * Selects the branch in buildFeed; a value not listed there gives an empty list. The shortest
     * constructor leaves it at 0, which takes that empty default.
     */
    private int feedType;

    /**
     * Read by parseFeedPage and compared with fixed listing URLs to filter and trim results; an
     * empty value turns both checks off.
     */
    protected String requestUrl;

    public MixtapeFeedScraper(Context context) {
        super(context);
    }

    public MixtapeFeedScraper(Context context, int feedType) {
        super(context);
        this.feedType = feedType;
    }

    public MixtapeFeedScraper(Context context, int feedType, int pageNumber,
            boolean shuffleEnabled) {
        super(context);
        this.feedType = feedType;
        this.pageNumber = pageNumber;
        this.shuffleEnabled = shuffleEnabled;
    }

    /**
     * searchQuery is the search query, searchType the search type and pageNumber the page.
     */
    public MixtapeFeedScraper(Context context, int feedType, String searchQuery, int searchType,
            int pageNumber, boolean shuffleEnabled) {
        super(context);
        this.feedType = feedType;
        this.searchQuery = searchQuery;
        this.searchType = searchType;
        this.pageNumber = pageNumber;
        this.shuffleEnabled = shuffleEnabled;
    }

    /**
     * Each cached branch forms its key from a base plus the page, so page 2 of feed 20000 uses key
     * 20002, while feeds 41000, 90000 and 100000 use a fixed key for every page. On a cache hit
     * the cached list is copied and returned with no network call. On a miss the matching fetcher
     * runs and normally writes its own result back under the same key. Feed 300000 also uses base
     * 10000, so it shares cache entries with feed 10000.
     */
    public List<MusicPlayerFeed> buildFeed() {
        ArrayList<MusicPlayerFeed> feed;
        this.requestTime = System.currentTimeMillis();
        // Clearing the shared lists first stops a previous call's results from leaking into this
        // one; each fetcher recreates the lists it uses.
        this.mainResults = null;
        this.newResults = null;
        this.unreleasedResults = null;
        this.comingSoonResults = null;
        this.upcomingResults = null;
        this.cachedResults = null;
        switch (this.feedType) {
            case 10000:
                this.cacheKey = this.pageNumber + 10000;
                // getCachedFeed returns an empty list rather than null, so in these branches the
                // size test alone decides between the cache and the network.
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(loadApiFeed(this.pageNumber));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 20000:
                this.cacheKey = this.pageNumber + 20000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    // Listing pages are requested 50 entries at a time, with the page number
                    // passed straight through as p.
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&sort=highscore&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 30000:
                this.cacheKey = this.pageNumber + 30000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&sort=oldest&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 40000:
                this.cacheKey = this.pageNumber + 40000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    // The first page asks for the newest listing with 150 entries; later pages use
                    // 100 entries per page.
                    if (this.pageNumber == 0) {
                        feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?show=new&l=150&p=" + this.pageNumber)));
                        break;
                    } else {
                        feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=100&p=" + this.pageNumber)));
                        break;
                    }
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 41000:
                this.cacheKey = 41000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&sort=mostviews&range=1mo")));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 50000:
                this.cacheKey = this.pageNumber + 50000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=50&sort=highscore&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 60000:
                this.cacheKey = this.pageNumber + 60000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=50&sort=oldest&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 70000:
                // No cache lookup here. pageNumber only chooses the source inside loadShuffled (0
                // for the API, anything else for scraping); the page actually read is random.
                feed = new ArrayList<>(loadShuffled(this.pageNumber));
                break;
            case 80000:
                feed = new ArrayList<>();
                break;
            case 90000:
                this.cacheKey = 90000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    // On a cache miss the API list of upcoming mixtapes is tried first. The
                    // scraped unreleased page is parsed only when that list comes back empty.
                    this.unreleasedResults = new ArrayList<>(loadUnreleased());
                    if (this.unreleasedResults == null || this.unreleasedResults.size() <= 0) {
                        feed = new ArrayList<>(parseUpcomingPage(fetchDocument("http://www.livemixtapes.com/main.php?show=unreleased")));
                        break;
                    } else {
                        feed = this.unreleasedResults;
                        break;
                    }
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 100000:
                this.cacheKey = 100000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseUpcomingPage(fetchDocument("http://indy.livemixtapes.com/main.php?show=unreleased")));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 200000:
                // Built from a MixtapeLoader that holds the context through a weak reference; this
                // branch does no caching of its own.
                feed = new ArrayList<>(new MixtapeLoader(new WeakReference(this.context)).loadMixtapes());
                break;
            case 300000:
                this.cacheKey = this.pageNumber + 10000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults != null && this.cachedResults.size() > 0) {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                } else if (Build.VERSION.SDK_INT >= 14) {
                    feed = new ArrayList<>(loadApiFeed(this.pageNumber));
                    break;
                } else if (this.pageNumber != 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?show=new&l=150&p=0" + this.pageNumber)));
                    break;
                }
            case 400000:
                this.cacheKey = this.pageNumber + 400000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&sort=highscore&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 500000:
                this.cacheKey = this.pageNumber + 500000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&sort=oldest&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 600000:
                this.cacheKey = this.pageNumber + 600000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    if (this.pageNumber == 0) {
                        feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?show=new&l=150&p=" + this.pageNumber)));
                        break;
                    } else {
                        feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=100&p=" + this.pageNumber)));
                        break;
                    }
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 700000:
                this.cacheKey = this.pageNumber + 700000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=50&sort=highscore&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 800000:
                this.cacheKey = this.pageNumber + 800000;
                this.cachedResults = new ArrayList<>(getCachedFeed(this.cacheKey));
                if (this.cachedResults == null || this.cachedResults.size() <= 0) {
                    feed = new ArrayList<>(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/indy/main.php?l=50&sort=oldest&p=" + this.pageNumber)));
                    break;
                } else {
                    feed = new ArrayList<>(this.cachedResults);
                    break;
                }
            case 2000000:
                // The three search branches pass feedType itself as the search type, which
                // mergeSearchResults and its helpers use to choose result sets and ranking rules.
                feed = new ArrayList<>(mergeSearchResults(this.searchQuery, 2000000, this.pageNumber));
                break;
            case 3000000:
                feed = new ArrayList<>(mergeSearchResults(this.searchQuery, 3000000, this.pageNumber));
                break;
            case 4000000:
                feed = new ArrayList<>(mergeSearchResults(this.searchQuery, 4000000, this.pageNumber));
                break;
            default:
                feed = new ArrayList<>();
                break;
        }
        return feed;
    }

    /**
     * Looks the feed up by the key's decimal string; key 20002 becomes "20002". A missing entry, a
     * null inner list and an empty list all give a new empty list, so callers never get null.
     * Otherwise the cached list object itself is returned, and buildFeed copies it.
     */
    private static ArrayList<MusicPlayerFeed> getCachedFeed(int key) {
        DiskCachedFeed diskCachedFeed = App.getMixtapeDiskCache(String.valueOf(key));
        return (diskCachedFeed == null || diskCachedFeed.getFeed() == null || diskCachedFeed.getFeed().size() <= 0) ? new ArrayList(): diskCachedFeed.getFeed();
    }

    /**
     * First tries Jsoup with the preference timeout and redirects off. On any exception or
     * out-of-memory error it parses the raw text from fetchPageText instead. Whatever ends up in
     * the document field is returned, so callers must handle null. A null result posts retryFetch
     * to the main looper after 2000 ms. An exception outside the inner try retries synchronously
     * on the calling thread before returning.
     */
    public final Document fetchDocument(final String url) {
        try {
            try {
                // Redirects are not followed, so a 301 or 302 answer is parsed as it stands rather
                // than loading the target page.
                this.document = Jsoup.connect(url)
                        .timeout(this.timeoutSeconds * 1000)
                        .userAgent(AppConstants.USER_AGENT)
                        .followRedirects(false)
                        .method(Connection.Method.GET)
                        .execute()
                        .parse();
            } catch (Exception | OutOfMemoryError e) {
                // Fall back to reading the raw page text
                System.gc();
                // The fallback makes a second request for the same URL through the Apache client,
                // which reads the body in the platform default charset.
                this.document = Jsoup.parse(fetchPageText(url));
            }
            // The retry is posted and does not block, so this call still returns the field as it
            // is now.
            if (this.document == null) {
                new DelayedHandler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public final void run() {
                        MixtapeFeedScraper.this.retryFetch(url);
                    }
                }, 2000L);
            }
        } catch (Exception e) {
            // Any exception that escapes the inner fallback triggers an immediate retry. Because
            // the field is read after the retry, this call returns whatever the retry stored.
            e.printStackTrace();
            retryFetch(url);
        } catch (OutOfMemoryError outOfMemoryError) {
            // An out-of-memory error outside the inner block only requests a garbage collection,
            // and the field is returned as it stands.
            System.gc();
        }
        return this.document;
    }

    /**
     * Lines are joined without separators, so line breaks are lost. On an IOException the error is
     * logged and null is returned, so the caller retries.
     */
    private static String fetchPageText(String url) {
        DefaultHttpClient httpClient = new DefaultHttpClient();
        try {
            InputStream inputStream = httpClient
                    .execute(new HttpGet(url))
                    .getEntity()
                    .getContent();
            // InputStreamReader without a charset decodes with the platform default charset.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder stringBuilder = new StringBuilder();
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                stringBuilder.append(readLine);
            }
            inputStream.close();
            return stringBuilder.toString();
        } catch (IOException e) {
            ErrorLogger.log(e);
            return null;
        } finally {
            // Runs on both the success and the error return, so the client's connections are
            // always released.
            httpClient.getConnectionManager().shutdown();
        }
    }

    /**
     * Calls fetchDocument again only while retryCount is below retryLimit. The document it returns
     * is ignored here, because fetchDocument keeps it in the document field where its caller reads
     * it. A retryLimit of 0 turns retries off entirely.
     */
    final void retryFetch(String url) {
        if (this.retryCount < this.retryLimit) {
            this.retryCount++;
            fetchDocument(url);
        }
    }

    /**
     * Turns each element of class "mt_cont" into a mixtape entry: title and markers from the first
     * "mt_title", DJ names, cover images and a link. One network probe on the first entry then
     * decides whether the page is kept at all. Accepted entries go through the exclusion list and
     * the requestUrl filter. The result is cached when cacheKey is set, and one listing URL gets
     * its ends trimmed. A null document or a page with no such elements yields an empty list, and
     * the list returned is the mainResults field itself.
     */
    public final ArrayList<MusicPlayerFeed> parseFeedPage(Document document) {
        Elements elements = null;
        int i = 0;
        this.mainResults = null;
        this.mainResults = new ArrayList<>();
        if (document != null) {
            elements = document.getElementsByClass("mt_cont");
            if (!elements.isEmpty()) {
                int size = elements.size();
                // Declared outside the loop and assigned only when the title text is non-empty, so
                // an entry with an empty title keeps the previous entry's value.
                int entryIndex = 0;
                boolean hasNewMarker = false;
                while (entryIndex < size) {
                    Element element = elements.get(entryIndex);
                    MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                    // Each block must contain an element of class "mt_title". Otherwise first()
                    // gives null and the next call throws out of the whole method, since nothing
                    // here catches it.
                    String text = element.getElementsByClass("mt_title").first()
                            .text();
                    if (!TextUtils.isEmpty(text)) {
                        // hasNewMarker records whether the raw title carried either marker, but
                        // only "(New Today)" sets isNew. For example, "(New) Artist - Title"
                        // counts as marked but is not new. cleanTitle removes both markers next.
                        hasNewMarker = text.contains("(New)") || text.contains("(New Today)");
                        if (text.contains("(New Today)")) {
                            musicPlayerFeed.setIsNew(true);
                        } else {
                            musicPlayerFeed.setIsNew(false);
                        }
                    }
                    // cleanTitle runs on the raw text even when it is empty; an empty result
                    // leaves title and artist unset on the entry.
                    String cleanTitle = cleanTitle(text);
                    if (!TextUtils.isEmpty(cleanTitle)) {
                        musicPlayerFeed.setTitle(cleanTitle);
                        // With a separator, "Artist - Title" gives artist "Artist" and title
                        // "Title", which also becomes the album title; a third part, as in "A - B
                        // - C", is dropped. Without one, the whole cleaned text stays the title
                        // and no artist is set.
                        List<String> splitArtistTitle = splitArtistTitle(cleanTitle);
                        if (splitArtistTitle != null && splitArtistTitle.size() > 1) {
                            musicPlayerFeed.setArtist(splitArtistTitle.get(0));
                            musicPlayerFeed.setTitle(splitArtistTitle.get(1));
                            musicPlayerFeed.setAlbumTitle(splitArtistTitle.get(1)
                                    .toString());
                        }
                    }
                    // Jsoup joins the text of all anchors in the DJ block with spaces, so two DJs
                    // come out as one string; a block with no anchors gives an empty string.
                    musicPlayerFeed.setDj(element.select("div.mt_djs")
                            .select("a")
                            .text());
                    // The first image is kept only when it is a thumbnail; otherwise the last
                    // image in the block is used, which is the same element when there is only
                    // one. A block with no image makes first() return null, and the method throws.
                    String imageUrl = element.select("img[src]")
                            .first()
                            .attr("src");
                    if (!imageUrl.contains("tn_cover.jpg")) {
                        imageUrl = element.select("img[src]")
                                .last()
                                .attr("src");
                    }
                    if (imageUrl.startsWith(HTTP_PATTERN.pattern()) || imageUrl.startsWith(HTTPS_PATTERN.pattern())) {
                        musicPlayerFeed.setSmallImage(imageUrl);
                        if (imageUrl.endsWith("tn_cover.jpg")) {
                            musicPlayerFeed.setImage(TN_COVER_PATTERN.matcher(imageUrl)
                                    .replaceAll("cover.jpg"));
                        } else {
                            musicPlayerFeed.setSmallImage(imageUrl);
                        }
                    } else {
                        musicPlayerFeed.setSmallImage("http://" + imageUrl);
                        if (imageUrl.endsWith("tn_cover.jpg")) {
                            musicPlayerFeed.setImage("http://" + TN_COVER_PATTERN.matcher(imageUrl)
                                    .replaceAll("cover.jpg"));
                        } else {
                            musicPlayerFeed.setSmallImage("http://" + imageUrl);
                        }
                    }
                    String linkHref = element.getElementsByClass("mt_title")
                            .first()
                            .select("a[href]")
                            .first()
                            .attr("href");
                    // Absolute links on the two listed subdomains are kept. Any other href is
                    // treated as a path and prefixed with the mobile site's origin, so "/m/1"
                    // becomes that origin followed by "/m/1".
                    if (linkHref.contains("http://club.livemixtapes.com/")) {
                        musicPlayerFeed.setLink(linkHref);
                    } else if (linkHref.contains("http://indy.livemixtapes.com/")) {
                        musicPlayerFeed.setLink(linkHref);
                    } else {
                        musicPlayerFeed.setLink("http://mobile.livemixtapes.com" + linkHref);
                    }
                    if (!TextUtils.isEmpty(musicPlayerFeed.getLink())) {
                        musicPlayerFeed.setShareLink(musicPlayerFeed.getLink());
                    }
                    // The page is rejected when its first entry has no playable track
                    if (entryIndex != 0 || hasPlayableTrack(musicPlayerFeed.getLink())){
                        // The || short-circuits, so hasPlayableTrack runs only for index 0 and
                        // costs one page fetch plus an audio probe. When the probe fails, a new
                        // empty list is returned at once, skipping the cache write and the trim
                        // below.
                        musicPlayerFeed.setType("mixtape");
                        musicPlayerFeed.setQuickPlay(true);
                        // Quick download is turned on only when the DJ text contains one fixed
                        // name.
                        if (musicPlayerFeed.getDj().contains("Superstar Jay")) {
                            musicPlayerFeed.setQuickDownload(true);
                        } else {
                            musicPlayerFeed.setQuickDownload(false);
                        }
                        boolean isExcludedFeed = isExcludedFeed(musicPlayerFeed.getTitle(), musicPlayerFeed.getArtist(), musicPlayerFeed.getDj(), musicPlayerFeed.getLink());
                        if (!isExcludedFeed) {
                            // Filter on requestUrl. A non-empty URL containing
                            // "main.php?show=new&" keeps every entry. Any other non-empty URL
                            // drops entries whose raw title carried "(New)" or "(New Today)". An
                            // empty URL keeps all. On a sorted listing URL, for example, "(New) A
                            // - B" is dropped and "A - B" is kept.
                            String url = this.requestUrl;
                            if (!TextUtils.isEmpty(url)) {
                                if (url.contains("main.php?show=new&") || hasNewMarker) {
                                    if (url.contains("main.php?show=new&")) {
                                        this.mainResults.add(musicPlayerFeed);
                                    }
                                } else {
                                    this.mainResults.add(musicPlayerFeed);
                                }
                            } else {
                                this.mainResults.add(musicPlayerFeed);
                            }
                        }
                        // The index moves on only on the accepted path; the rejection branch
                        // returns. So the loop ends either after every element or at a failed
                        // probe of the first entry.
                        entryIndex++;
                    } else {
                        return new ArrayList();
                    }
                }
            }
        }
        try {
            // This write happens before the trim below, so the cached lists hold the untrimmed
            // result; the disk entry is built from a copy made here.
            if (!(this.cacheKey == 0 || this.mainResults == null || this.mainResults.size() <= 0)) {
                App.putMixtapeDiskCache(String.valueOf(this.cacheKey),
                        new DiskCachedFeed(new ArrayList(this.mainResults)));
                App.putMixtapeMemoryCache(String.valueOf(this.cacheKey),
                        this.mainResults);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (elements != null) {
            // Clears only the local Elements list; the parsed document is unchanged.
            elements.clear();
        }
        // Applies only to one exact listing URL, compared ignoring case, when there are more than
        // six entries. Each of the four passes removes the entry at index i and then the last
        // entry. With ten entries a0..a9 the passes leave a1..a8, then a1,a3..a7, then
        // a1,a3,a5,a6, and finally a1,a3. The inner i <= 4 test is always true inside the loop.
        if (!TextUtils.isEmpty(this.requestUrl) && this.requestUrl.equalsIgnoreCase("http://mobile.livemixtapes.com/main.php?l=128") && this.mainResults != null && this.mainResults.size() > 6) {
            while (i < 4) {
                this.mainResults.remove(i);
                if (i <= 4) {
                    this.mainResults.remove(this.mainResults.size() - 1);
                }
                i++;
            }
        }
        return this.mainResults;
    }

    @Override
    public Object load() {
        return buildFeed();
    }

    /**
     * Reads one page of the JSON API and keeps only mixtapes whose state is "live". They are split
     * into featured, new and older lists, the new entries are put in front of the older ones, and
     * the result is cached. Page 0 requests the newest mixtapes, a page n above 0 requests API
     * page n-1, and a negative page requests page 0. An empty result or any exception falls back
     * to scraping the mobile listing.
     */
    public final ArrayList<MusicPlayerFeed> loadApiFeed(int page) {
        Mixtapes mixtapes;
        this.mainResults = null;
        this.mainResults = new ArrayList<>();
        this.newResults = null;
        this.newResults = new ArrayList<>();
        this.featuredResults = null;
        this.featuredResults = new ArrayList<>();
        // The 'Z' is quoted, so it is matched as a literal letter and the time is read in the
        // device's default time zone, not as UTC.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        MixtapeService mixtapeService = new MixtapeService();
        try {
            switch (page) {
                case 0:
                    mixtapes = mixtapeService.fetchNewMixtapes();
                    break;
                default:
                    if (page > 0) {
                        // The page is shifted down by one here, so the scrape fallback below also
                        // sees the decremented value.
                        page--;
                        mixtapes = mixtapeService.fetchAllMixtapes(page);
                        break;
                    } else {
                        mixtapes = mixtapeService.fetchAllMixtapes(0);
                        break;
                    }
            }
            // A null response, null list or empty list skips straight to the cache step and then
            // the scrape fallback.
            if (!(mixtapes == null || mixtapes.mixtapes == null || mixtapes.mixtapes.size() <= 0)) {
                for (int i = 0; i < mixtapes.mixtapes.size(); i++) {
                    // A mixtape with a null state throws here, which sends the whole call to the
                    // catch block and its scrape fallback.
                    if (mixtapes.mixtapes.get(i).state.equalsIgnoreCase("live")) {
                        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                        try {
                            // A date that fails to parse is logged and leaves the timestamp and
                            // new flag at their defaults; the entry is still added.
                            long time = simpleDateFormat.parse(mixtapes.mixtapes.get(i).date)
                                    .getTime();
                            musicPlayerFeed.setTimeStamp(time);
                            // Mixtapes from the last 48 hours count as new
                            if (this.requestTime - time < 172800000L) {
                                musicPlayerFeed.setIsNew(true);
                            } else {
                                musicPlayerFeed.setIsNew(false);
                            }
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        musicPlayerFeed.setTitle(mixtapes.mixtapes.get(i).title);
                        if (!TextUtils.isEmpty(mixtapes.mixtapes.get(i).artist)) {
                            musicPlayerFeed.setArtist(mixtapes.mixtapes.get(i).artist);
                        } else {
                            // When the artist field is empty, the DJ field is used as the artist,
                            // here and for every track below.
                            musicPlayerFeed.setArtist(mixtapes.mixtapes.get(i).DJ);
                        }
                        musicPlayerFeed.setImage(mixtapes.mixtapes.get(i).cover);
                        musicPlayerFeed.setSmallImage(mixtapes.mixtapes.get(i).thumbnail);
                        musicPlayerFeed.setLink(mixtapes.mixtapes.get(i).url);
                        // As on the HTML paths: without it the widgets' rows opened the model's placeholder share link.
                        musicPlayerFeed.setShareLink(musicPlayerFeed.getLink());
                        musicPlayerFeed.setLmMixtapeId(mixtapes.mixtapes.get(i).id);
                        musicPlayerFeed.setType("mixtape");
                        // A track listing is built only when the mixtape has at least one track
                        // and its download field equals "true", ignoring case. Otherwise the entry
                        // has no tracks and quick play stays unset.
                        if (!(mixtapes.mixtapes.get(i).tracks == null || mixtapes.mixtapes.get(i).tracks.size() <= 0 || !mixtapes.mixtapes.get(i).download.equalsIgnoreCase("true"))) {
                            ArrayList trackListing = new ArrayList();
                            musicPlayerFeed.setHasTracks(true);
                            musicPlayerFeed.setQuickPlay(true);
                            // Quick download is turned on for mixtapes whose site value is "indy",
                            // or whose title or artist contains one of two fixed strings.
                            if (mixtapes.mixtapes.get(i).site.equalsIgnoreCase("indy") || musicPlayerFeed.getTitle().contains("Dope Mix") || musicPlayerFeed.getArtist().contains("Superstar Jay")) {
                                musicPlayerFeed.setQuickDownload(true);
                            }
                            for (int j = 0; j < mixtapes.mixtapes.get(i).tracks.size(); j++) {
                                if (mixtapes.mixtapes.get(i).tracks.get(j) != null) {
                                    // Only the first track of the first mixtape in the response is
                                    // probed. If it is not served as audio, the whole page is
                                    // abandoned with an empty list, without caching and without
                                    // the scrape fallback.
                                    if (i == 0 && j == 0) {
                                        if (!isAudioUrl(mixtapes.mixtapes.get(i).tracks.get(j).track_url)) {
                                            return new ArrayList<>();
                                        }
                                    }
                                    MusicPlayerFeed track = new MusicPlayerFeed();
                                    track.setTitle(MediaTextUtils.formatTitle(mixtapes.mixtapes.get(i).tracks.get(j).track_title));
                                    track.setArtist(mixtapes.mixtapes.get(i).tracks.get(j).track_artist);
                                    // The track link prefers the download URL and falls back to
                                    // the MP3 URL; the streaming URL is stored separately as the
                                    // m3u8 URL.
                                    if (!TextUtils.isEmpty(mixtapes.mixtapes.get(i).tracks.get(j).download_url)) {
                                        track.setLink(mixtapes.mixtapes.get(i).tracks.get(j).download_url);
                                    } else {
                                        track.setLink(mixtapes.mixtapes.get(i).tracks.get(j).mp3_url);
                                    }
                                    track.setM3u8Url(mixtapes.mixtapes.get(i).tracks.get(j).track_url);
                                    track.setIsNew(musicPlayerFeed.getIsNew());
                                    track.setAlbumTitle(musicPlayerFeed.getTitle());
                                    track.setLmMixtapeId(mixtapes.mixtapes.get(i).id);
                                    if (!TextUtils.isEmpty(mixtapes.mixtapes.get(i).artist)) {
                                        track.setAlbumArtist(mixtapes.mixtapes.get(i).artist);
                                    } else {
                                        track.setAlbumArtist(mixtapes.mixtapes.get(i).DJ);
                                    }
                                    track.setImage(mixtapes.mixtapes.get(i).cover);
                                    track.setSmallImage(mixtapes.mixtapes.get(i).thumbnail);
                                    track.setContentSource("sourcelmapi");
                                    trackListing.add(track);
                                }
                            }
                            musicPlayerFeed.setTrackListing(trackListing);
                        }
                        String title = musicPlayerFeed.getTitle();
                        String artist = musicPlayerFeed.getArtist();
                        String dj = musicPlayerFeed.getDj();
                        // Same title and artist substrings as isExcludedFeed but without its link
                        // checks. The DJ value is whatever the entry already holds, since this
                        // method never sets one.
                        boolean isExcludedFeed = title.contains("6 God")
                                || title.contains("Major Purple Key")
                                || title.contains("Certified Clubtapes")
                                || title.contains("Club ColliPark")
                                || title.contains("BBC Radio 1")
                                || title.contains("Chopped N Screwed")
                                || title.contains("Chopped Not Slopped")
                                || title.equalsIgnoreCase("Purple Savage Mode")
                                || title.equalsIgnoreCase("Purple Campaign")
                                || title.contains("Life Is Purple")
                                || artist.contains("Digital Plugg")
                                || dj.contains("Digital Plugg")
                                || artist.contains("Chopstars");
                        if (!isExcludedFeed) {
                            // Featured mixtapes ("1") go to featuredResults, and the rest are
                            // split by the 48-hour flag. Each list is re-sorted after every
                            // insertion, so it stays in TimeStampComparator order at all times.
                            if (mixtapes.mixtapes.get(i).featured.equalsIgnoreCase("1")) {
                                this.featuredResults.add(musicPlayerFeed);
                                try {
                                    Collections.sort(this.featuredResults, new TimeStampComparator());
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            } else if (musicPlayerFeed.getIsNew()) {
                                this.newResults.add(musicPlayerFeed);
                                try {
                                    Collections.sort(this.newResults, new TimeStampComparator());
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            } else {
                                this.mainResults.add(musicPlayerFeed);
                                try {
                                    Collections.sort(this.mainResults, new TimeStampComparator());
                                } catch (Exception e) {
                                    ErrorLogger.log(e);
                                }
                            }
                        }
                    }
                }
            }
            // The new entries are inserted at index 0 as one block, so the result is all new
            // entries in sorted order followed by all older ones.
            if (this.newResults != null && this.newResults.size() > 0) {
                this.mainResults.addAll(0, this.newResults);
            }
            // The cache write has its own try, so a failing write is logged without losing the
            // result.
            try {
                if (!(this.cacheKey == 0 || this.mainResults == null || this.mainResults.size() <= 0)) {
                    App.putMixtapeDiskCache(String.valueOf(this.cacheKey),
                            new DiskCachedFeed(new ArrayList<MusicPlayerFeed>(this.mainResults)));
                    App.putMixtapeMemoryCache(String.valueOf(this.cacheKey),
                            this.mainResults);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            // An empty API result falls back to scraping. page has already been decremented
            // for pages above 0, so a request for page 3 scrapes p=2.
            return (this.mainResults == null || this.mainResults.size() <= 0) ?
                    page == 0 ?
                            new ArrayList(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?show=new&l=150&p=0" + page)))
                            : new ArrayList(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&p=" + page)))
                    : this.mainResults;
        } catch (Exception e) {
            // Any exception from the service or the loop lands here and falls through to the
            // scrape below, using page as it stood when the exception was thrown.
            e.printStackTrace();
        }
        return page == 0 ?
                new ArrayList(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?show=new&l=150&p=0" + page)))
                : new ArrayList(parseFeedPage(fetchDocument("http://mobile.livemixtapes.com/main.php?l=50&p=" + page)));
    }

    /**
     * Runs up to three searches for the normalized query and merges them into one ranked list.
     * searchApiResults and parseSearchPage both append to the shared mainResults field and return
     * it. So apiResults is a snapshot of the API hits, while scrapedResults holds the API hits
     * plus the scraped ones. Song-service results are added only for search type 3000000. Repeated
     * entries are then collapsed and the list is sorted by rank.
     */
    private ArrayList<MusicPlayerFeed> mergeSearchResults(String query, int type, int page) {
        String encodedQuery;
        ArrayList scrapedResults;
        this.mainResults = null;
        this.mainResults = new ArrayList<>();
        // normalizeArtistName runs on the same query for each source, so every source searches the
        // corrected spelling.
        ArrayList apiResults = new ArrayList(searchApiResults(normalizeArtistName(query), type));
        // Only spaces are encoded, as '+'; other characters go into the URL as typed. An empty
        // normalized query sends an empty URL to fetchDocument.
        encodedQuery = normalizeArtistName(query).replace(" ", "+");
        scrapedResults = new ArrayList(parseSearchPage(
                fetchDocument(!TextUtils.isEmpty(encodedQuery)
                        ? "http://mobile.livemixtapes.com/main.php?search=" + encodedQuery + "&l=100&sort=newest&p=" + page : ""),
                type, normalizeArtistName(query)));
        ArrayList audiomackResults;
        // Only search type 3000000 queries the song service; other types leave its list null,
        // which the check below skips.
        switch (type) {
            case 3000000:
                audiomackResults = new ArrayList(searchAudiomack(normalizeArtistName(query), page));
                break;
            default:
                audiomackResults = null;
                break;
        }
        switch (type) {
            case 3000000:
                if(audiomackResults != null && audiomackResults.size() > 0) {
                    this.mainResults.addAll(audiomackResults);
                }
                break;
            default:
                break;
        }
        // These lists are appended after what searchApiResults and parseSearchPage already put in
        // the field, so the same entry objects appear several times at this point.
        if (apiResults.size() > 0) {
            this.mainResults.addAll(apiResults);
        }
        if (scrapedResults.size() > 0) {
            this.mainResults.addAll(scrapedResults);
        }
        if (!(this.mainResults == null || this.mainResults.size() <= 0)) {
            // Removes duplicates while keeping the order
            LinkedHashSet<MusicPlayerFeed> linkedHashSet = new LinkedHashSet<>();
            linkedHashSet.addAll(this.mainResults);
            this.mainResults.clear();
            this.mainResults.addAll(linkedHashSet);
            // Collections.sort is stable, so entries of equal rank keep the order the set left:
            // API hits, then scraped hits, then song-service hits. A copy is returned, so the
            // caller does not hold the field.
            Collections.sort(this.mainResults, new SearchSortOrderComparator());
            return new ArrayList<>(this.mainResults);
        }
        return new ArrayList<>();
    }

    /**
     * Queries API result pages 0, 1 and 2 for the query and pools the hits. Search type 3000000
     * takes mixtapesForResults; other types take the mixtape, artist and DJ result sets. Live hits
     * become entries, pass the exclusion list, get a rank from 1 to 3 by the type's rules and are
     * appended to mainResults. Any exception returns a new empty list, but entries already
     * appended stay in the field.
     */
    private ArrayList<MusicPlayerFeed> searchApiResults(String query, int type) {
        this.apiMixtapes = null;
        this.apiMixtapes = new ArrayList<>();
        SimpleDateFormat simpleDateFormat  = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        MixtapeService mixtapeService = new MixtapeService();
        try {
            // The same hit can arrive from more than one result set or page; nothing here removes
            // such repeats.
            for (int index = 0; index < 3; index++) {
                Mixtapes searchMixtapes = mixtapeService
                        .searchMixtapes(query, index);
                if (searchMixtapes != null) {
                    switch (type) {
                        case 3000000:
                            if (!(searchMixtapes.mixtapesForResults == null || searchMixtapes.mixtapesForResults.size() <= 0)) {
                                this.apiMixtapes.addAll(new ArrayList<>(searchMixtapes.mixtapesForResults));
                            }
                            break;
                        default:
                            if (!(searchMixtapes.mixtapeResults == null || searchMixtapes.mixtapeResults.size() <= 0)) {
                                this.apiMixtapes.addAll(new ArrayList<>(searchMixtapes.mixtapeResults));
                            }
                            if (!(searchMixtapes.artistResults == null || searchMixtapes.artistResults.size() <= 0)) {
                                this.apiMixtapes.addAll(new ArrayList<>(searchMixtapes.artistResults));
                            }
                            if (!(searchMixtapes.djResults == null || searchMixtapes.djResults.size() <= 0)) {
                                this.apiMixtapes.addAll(new ArrayList<>(searchMixtapes.djResults));
                            }
                            break;
                    }
                }
            }
            if (!(this.apiMixtapes == null || this.apiMixtapes.size() <= 0)) {
                for (int index = 0; index < this.apiMixtapes.size(); index++) {
                    // A hit with a null state is skipped rather than thrown on, unlike in
                    // loadApiFeed.
                    if (!(this.apiMixtapes.get(index).state == null || !this.apiMixtapes.get(index)
                            .state
                            .equalsIgnoreCase("live"))) {
                        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                        // An unparseable date is logged and leaves the timestamp unset; the entry
                        // is kept.
                        try {
                            musicPlayerFeed.setTimeStamp(simpleDateFormat.parse(this.apiMixtapes.get(index)
                                    .date)
                                    .getTime());
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                        musicPlayerFeed.setTitle(this.apiMixtapes.get(index).title);
                        if (!TextUtils.isEmpty(this.apiMixtapes.get(index).artist)) {
                            musicPlayerFeed.setArtist(this.apiMixtapes.get(index).artist);
                        } else {
                            musicPlayerFeed.setArtist(this.apiMixtapes.get(index).DJ);
                        }
                        musicPlayerFeed.setImage(this.apiMixtapes.get(index).cover);
                        musicPlayerFeed.setSmallImage(this.apiMixtapes.get(index).thumbnail);
                        musicPlayerFeed.setLink(this.apiMixtapes.get(index).url);
                        musicPlayerFeed.setLmMixtapeId(this.apiMixtapes.get(index).id);
                        musicPlayerFeed.setType("mixtape");
                        // API search results never get quick play, even when they have tracks.
                        musicPlayerFeed.setQuickPlay(false);
                        if (!(this.apiMixtapes.get(index).tracks == null || this.apiMixtapes.get(index).tracks.size() <= 0)) {
                            ArrayList trackListing = new ArrayList();
                            musicPlayerFeed.setHasTracks(true);
                            for (int trackIndex = 0; trackIndex < this.apiMixtapes.get(index).tracks.size(); trackIndex++) {
                                if (this.apiMixtapes.get(index).tracks.get(trackIndex) != null) {
                                    // As in loadApiFeed, only the first track of the first pooled
                                    // hit is probed, but here a null streaming URL also counts as
                                    // a failure. Either way the method returns a new empty list
                                    // and no API hits are used.
                                    if (index == 0 && trackIndex == 0) {
                                        if (!(this.apiMixtapes.get(index).tracks.get(trackIndex)
                                                .track_url == null || !isAudioUrl(this.apiMixtapes.get(index).tracks.get(trackIndex).track_url))) {
                                        } else {
                                            return new ArrayList<>();
                                        }
                                    }
                                    MusicPlayerFeed track = new MusicPlayerFeed();
                                    track.setTitle(MediaTextUtils.formatTitle(this.apiMixtapes.get(index).tracks.get(trackIndex).track_title));
                                    track.setArtist(this.apiMixtapes.get(index).tracks.get(trackIndex).track_artist);
                                    // Unlike loadApiFeed, the track link is the download URL with
                                    // no MP3 fallback.
                                    track.setLink(this.apiMixtapes.get(index).tracks.get(trackIndex).download_url);
                                    track.setM3u8Url(this.apiMixtapes.get(index).tracks.get(trackIndex).track_url);
                                    track.setIsNew(musicPlayerFeed.getIsNew());
                                    track.setAlbumTitle(musicPlayerFeed.getTitle());
                                    track.setLmMixtapeId(this.apiMixtapes.get(index).id);
                                    if (!TextUtils.isEmpty(this.apiMixtapes.get(index).artist)) {
                                        track.setAlbumArtist(this.apiMixtapes.get(index).artist);
                                    } else {
                                        track.setAlbumArtist(this.apiMixtapes.get(index).DJ);
                                    }
                                    track.setImage(this.apiMixtapes.get(index).cover);
                                    track.setSmallImage(this.apiMixtapes.get(index).thumbnail);
                                    track.setContentSource("sourcelmapi");
                                    trackListing.add(track);
                                }
                            }
                            musicPlayerFeed.setTrackListing(trackListing);
                        }
                        if (!isExcludedFeed(musicPlayerFeed.getTitle(), musicPlayerFeed.getArtist(), musicPlayerFeed.getDj(), musicPlayerFeed.getLink())) {
                            switch (type) {
                                // Type 2000000 ranks by artist only, ignoring case: an exact match
                                // gets 3, an artist starting with the query plus a space gets 2,
                                // the query as a whole word inside or at the end gets 1, and
                                // anything else is dropped. For query "abc", "ABC" ranks 3, "abc
                                // x" ranks 2, "x abc y" and "x abc" rank 1, and "abcd" is dropped.
                                case 2000000:
                                    if (musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                                        musicPlayerFeed.setSearchResultsSortOrder(3);
                                        this.mainResults.add(musicPlayerFeed);
                                        break;
                                    }
                                    if (musicPlayerFeed.getArtist().toLowerCase().startsWith(query.toLowerCase() + " ")) {
                                        musicPlayerFeed.setSearchResultsSortOrder(2);
                                        this.mainResults.add(musicPlayerFeed);
                                        break;
                                    }
                                    if (musicPlayerFeed.getArtist().toLowerCase().contains(" " + query.toLowerCase() + " ")) {
                                        musicPlayerFeed.setSearchResultsSortOrder(1);
                                        this.mainResults.add(musicPlayerFeed);
                                        break;
                                    }
                                    if (musicPlayerFeed.getArtist().toLowerCase().endsWith(" " + query.toLowerCase())) {
                                        musicPlayerFeed.setSearchResultsSortOrder(1);
                                        this.mainResults.add(musicPlayerFeed);
                                    }
                                    break;
                                // Type 4000000 keeps every entry. An exact title, an exact artist
                                // or a title starting with the query ranks 3. The query as a word
                                // inside or at the end of the title, or anywhere in it, ranks 2.
                                // All others rank 1. For query "ab", title "ab" and "abc" rank 3,
                                // "x ab" and "xaby" rank 2, and "zz" ranks 1.
                                case 4000000:
                                    if (!musicPlayerFeed.getTitle().equalsIgnoreCase(query)) {
                                        if (!musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                                            if (!musicPlayerFeed.getTitle().toLowerCase().startsWith(query.toLowerCase())) {
                                                if (!musicPlayerFeed.getTitle().toLowerCase().contains(" " + query.toLowerCase() + " ")) {
                                                    if (!musicPlayerFeed.getTitle().toLowerCase().endsWith(" " + query.toLowerCase())) {
                                                        if (musicPlayerFeed.getTitle().toLowerCase().contains(query.toLowerCase())) {
                                                            musicPlayerFeed.setSearchResultsSortOrder(2);
                                                            this.mainResults.add(musicPlayerFeed);
                                                            break;
                                                        } else {
                                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                                            this.mainResults.add(musicPlayerFeed);
                                                            break;
                                                        }
                                                    } else {
                                                        musicPlayerFeed.setSearchResultsSortOrder(2);
                                                        this.mainResults.add(musicPlayerFeed);
                                                        break;
                                                    }
                                                } else {
                                                    musicPlayerFeed.setSearchResultsSortOrder(2);
                                                    this.mainResults.add(musicPlayerFeed);
                                                    break;
                                                }
                                            } else {
                                                musicPlayerFeed.setSearchResultsSortOrder(3);
                                                this.mainResults.add(musicPlayerFeed);
                                                break;
                                            }
                                        } else {
                                            musicPlayerFeed.setSearchResultsSortOrder(3);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        }
                                    } else {
                                        musicPlayerFeed.setSearchResultsSortOrder(3);
                                        this.mainResults.add(musicPlayerFeed);
                                        break;
                                    }
                                // Other types keep every entry: an exact artist ranks 3, an artist
                                // containing the query or an exact title ranks 2, and everything
                                // else ranks 1.
                                default:
                                    if (musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                                        musicPlayerFeed.setSearchResultsSortOrder(3);
                                    } else if (musicPlayerFeed.getArtist().toLowerCase().contains(query.toLowerCase())) {
                                        musicPlayerFeed.setSearchResultsSortOrder(2);
                                    } else if (musicPlayerFeed.getTitle().equalsIgnoreCase(query)) {
                                        musicPlayerFeed.setSearchResultsSortOrder(2);
                                    } else if (musicPlayerFeed.getTitle().toLowerCase().contains(query.toLowerCase())) {
                                        musicPlayerFeed.setSearchResultsSortOrder(1);
                                    } else {
                                        musicPlayerFeed.setSearchResultsSortOrder(1);
                                    }
                                    this.mainResults.add(musicPlayerFeed);
                                    break;
                            }
                        }
                    }
                }
            }
            // Returns the field itself when it is non-empty; mergeSearchResults copies it at once.
            return (this.mainResults == null || this.mainResults.size() <= 0) ? new ArrayList<MusicPlayerFeed>(): this.mainResults;
        } catch (Exception e) {
            return new ArrayList<>();
        }
    }

    /**
     * The service pages start at 1, so page is requested as page + 1.
     */
    private ArrayList<MusicPlayerFeed> searchAudiomack(String query, int page) {
        ArrayList<MusicPlayerFeed> results = new ArrayList<>();
        SearchResults search = new AudiomackService().search(query,
                page + 1);
        if (!(search == null || search.results == null || search.results.size() <= 0)) {
            for (int i = 0; i < search.results.size(); i++) {
                // Results without an id or stream URL, or whose stream URL is on one excluded
                // host, are skipped. Each kept result becomes a "song" entry with a one-track
                // listing.
                if (!(TextUtils.isEmpty(search.results.get(i).id) || TextUtils.isEmpty(search.results.get(i).streamUrl) || search.results.get(i).streamUrl.contains("soundcloud.com"))) {
                    MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                    ArrayList<MusicPlayerFeed> trackListing = null;
                    String title = MediaTextUtils.formatTitle(search.results.get(i).title);
                    musicPlayerFeed.setTitle(title);
                    String artist = search.results.get(i).artist;
                    musicPlayerFeed.setArtist(artist);
                    String image = search.results.get(i).image;
                    musicPlayerFeed.setImage(image);
                    musicPlayerFeed.setSmallImage(image);
                    String streamUrl = search.results.get(i).streamUrl;
                    // The filter above already guarantees a non-empty stream URL, so this branch
                    // is taken for every kept result.
                    if (!TextUtils.isEmpty(streamUrl)) {
                        trackListing = new ArrayList<>();
                        musicPlayerFeed.setHasTracks(true);
                        musicPlayerFeed.setQuickPlay(true);
                        musicPlayerFeed.setQuickDownload(false);
                        musicPlayerFeed.setLink(streamUrl);
                        MusicPlayerFeed track = new MusicPlayerFeed();
                        track.setTitle(title);
                        if (!TextUtils.isEmpty(search.results.get(i).featuring)) {
                            // The track artist gets " ft. " and the featured names appended, while
                            // the entry itself keeps the plain artist used for ranking.
                            track.setArtist(artist + " ft. " + search.results.get(i).featuring);
                        } else {
                            track.setArtist(artist);
                        }
                        track.setLink(streamUrl);
                        track.setM3u8Url(streamUrl);
                        track.setAlbumTitle("singles");
                        track.setAlbumArtist(artist);
                        track.setImage(image);
                        // The expiry string must hold a decimal integer. A non-numeric value makes
                        // Integer.valueOf throw NumberFormatException, which nothing in this
                        // method catches.
                        if (!TextUtils.isEmpty(search.results.get(i).streamingKeyExpiration)) {
                            track.setStreamingKeyExpirationTimestamp(Integer.valueOf(search.results.get(i).streamingKeyExpiration));
                        }
                        track.setContentSource("am");
                        trackListing.add(track);
                    }
                    musicPlayerFeed.setTrackListing(trackListing);
                    try {
                        // The upload time is in seconds and is scaled to milliseconds, so
                        // 1,500,000,000 becomes 1,500,000,000,000. A missing or malformed value
                        // leaves the timestamp unset, with nothing logged.
                        musicPlayerFeed.setTimeStamp(Long.valueOf(search.results.get(i).uploaded) * 1000L);
                    } catch (Exception e) {
                    }
                    musicPlayerFeed.setType("song");
                    // Unlike the API and scrape defaults, a result that matches neither the artist
                    // nor the title is dropped here.
                    if (musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                        musicPlayerFeed.setSearchResultsSortOrder(3);
                        results.add(musicPlayerFeed);
                    } else if (musicPlayerFeed.getArtist().toLowerCase().contains(query.toLowerCase())) {
                        musicPlayerFeed.setSearchResultsSortOrder(2);
                        results.add(musicPlayerFeed);
                    } else if (musicPlayerFeed.getTitle().equalsIgnoreCase(query)) {
                        musicPlayerFeed.setSearchResultsSortOrder(2);
                        results.add(musicPlayerFeed);
                    } else if (musicPlayerFeed.getTitle().toLowerCase().contains(query.toLowerCase())) {
                        musicPlayerFeed.setSearchResultsSortOrder(1);
                        results.add(musicPlayerFeed);
                    }
                }
            }
        }
        // Sorting reads the pageNumber field rather than the page parameter. buildFeed passes the
        // same value, so only first-page results are ordered by timestamp.
        if (this.pageNumber == 0) {
            Collections.sort(results, new TimeStampComparator());
        }
        return results;
    }

    /**
     * Scrapes the search listing with the same element rules as parseFeedPage, but without the New
     * markers and with quick play, quick download and tracks all off. Each kept entry is ranked by
     * the search type and appended to mainResults. A null document returns the field as it stands,
     * which may already hold API hits.
     */
    private ArrayList<MusicPlayerFeed> parseSearchPage(Document document, int type, String query) {
        Elements elements;
        ArrayList<MusicPlayerFeed> results;
        try {
            if (document != null) {
                elements = document.getElementsByClass("mt_cont");
                if (!elements.isEmpty()) {
                    int size = elements.size();
                    int entryIndex = 0;
                    while (entryIndex < size) {
                        Element element = elements.get(entryIndex);
                        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                        String cleanTitle = cleanTitle(element.getElementsByClass("mt_title")
                                .first()
                                .text());
                        if (!TextUtils.isEmpty(cleanTitle)) {
                            musicPlayerFeed.setTitle(cleanTitle);
                            List<String> splitArtistTitle = splitArtistTitle(cleanTitle);
                            if (splitArtistTitle != null && splitArtistTitle.size() > 1) {
                                musicPlayerFeed.setArtist(splitArtistTitle.get(0));
                                musicPlayerFeed.setTitle(splitArtistTitle.get(1));
                                musicPlayerFeed.setAlbumTitle(splitArtistTitle.get(1)
                                        .toString());
                            }
                        }
                        musicPlayerFeed.setDj(element.select("div.mt_djs")
                                .select("a")
                                .text());
                        String imageUrl = element.select("img[src]")
                                .first()
                                .attr("src");
                        if (!imageUrl.contains("tn_cover.jpg")) {
                            imageUrl = element.select("img[src]")
                                    .last()
                                    .attr("src");
                        }
                        if (imageUrl.startsWith(HTTP_PATTERN.pattern()) || imageUrl.startsWith(HTTPS_PATTERN.pattern())) {
                            musicPlayerFeed.setSmallImage(imageUrl);
                            if (imageUrl.endsWith("tn_cover.jpg")) {
                                musicPlayerFeed.setImage(TN_COVER_PATTERN.matcher(imageUrl).replaceAll("cover.jpg"));
                            } else {
                                musicPlayerFeed.setSmallImage(imageUrl);
                            }
                        } else {
                            musicPlayerFeed.setSmallImage("http://" + imageUrl);
                            if (imageUrl.endsWith("tn_cover.jpg")) {
                                musicPlayerFeed.setImage("http://" + TN_COVER_PATTERN.matcher(imageUrl).replaceAll("cover.jpg"));
                            } else {
                                musicPlayerFeed.setSmallImage("http://" + imageUrl);
                            }
                        }
                        String linkHref = element.getElementsByClass("mt_title").first()
                                .select("a[href]")
                                .first()
                                .attr("href");
                        if (linkHref.contains("http://club.livemixtapes.com/")) {
                            musicPlayerFeed.setLink(linkHref);
                        } else if (linkHref.contains("http://indy.livemixtapes.com/")) {
                            musicPlayerFeed.setLink(linkHref);
                        } else {
                            musicPlayerFeed.setLink("http://mobile.livemixtapes.com" + linkHref);
                        }
                        // As in parseFeedPage, only the first entry is probed, and a failure
                        // returns a new empty list for the whole page; the share link is set only
                        // after the probe passes.
                        if (entryIndex != 0 || hasPlayableTrack(musicPlayerFeed.getLink())) {
                            if (!TextUtils.isEmpty(musicPlayerFeed.getLink())) {
                                musicPlayerFeed.setShareLink(musicPlayerFeed.getLink());
                            }
                            musicPlayerFeed.setType("mixtape");
                            musicPlayerFeed.setQuickPlay(false);
                            musicPlayerFeed.setQuickDownload(false);
                            musicPlayerFeed.setHasTracks(false);
                            if (!isExcludedFeed(musicPlayerFeed.getTitle(), musicPlayerFeed.getArtist(), musicPlayerFeed.getDj(), musicPlayerFeed.getLink())) {
                                switch (type) {
                                    // Same artist tiers as in searchApiResults, dropping artists
                                    // that match none of them.
                                    case 2000000:
                                        if (musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                                            musicPlayerFeed.setSearchResultsSortOrder(3);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        }
                                        if (musicPlayerFeed.getArtist().toLowerCase().startsWith(query.toLowerCase() + " ")) {
                                            musicPlayerFeed.setSearchResultsSortOrder(2);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        } else if (musicPlayerFeed.getArtist().toLowerCase().contains(" " + query.toLowerCase() + " ")) {
                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        } else if (musicPlayerFeed.getArtist().toLowerCase().endsWith(" " + query.toLowerCase())) {
                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        } else {
                                            break;
                                        }
                                    case 4000000:
                                        // Simpler than the API rules for this type: an exact title
                                        // ranks 3, a title containing the query ranks 2,
                                        // everything else ranks 1, and the artist is ignored. A
                                        // title starting with the query therefore ranks 2 here but
                                        // 3 from the API.
                                        if (musicPlayerFeed.getTitle().equalsIgnoreCase(query)) {
                                            musicPlayerFeed.setSearchResultsSortOrder(3);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        } else if (musicPlayerFeed.getTitle().toLowerCase().contains(query.toLowerCase())) {
                                            musicPlayerFeed.setSearchResultsSortOrder(2);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        } else {
                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                            this.mainResults.add(musicPlayerFeed);
                                            break;
                                        }
                                    default:
                                        if (musicPlayerFeed.getArtist().equalsIgnoreCase(query)) {
                                            musicPlayerFeed.setSearchResultsSortOrder(3);
                                        } else if (musicPlayerFeed.getArtist().toLowerCase().contains(query.toLowerCase())) {
                                            musicPlayerFeed.setSearchResultsSortOrder(2);
                                        } else if (musicPlayerFeed.getTitle().equalsIgnoreCase(query)) {
                                            musicPlayerFeed.setSearchResultsSortOrder(2);
                                        } else if (musicPlayerFeed.getTitle().toLowerCase().contains(query.toLowerCase())) {
                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                        } else {
                                            musicPlayerFeed.setSearchResultsSortOrder(1);
                                        }
                                        this.mainResults.add(musicPlayerFeed);
                                        break;
                                }
                            }
                            entryIndex++;
                        } else {
                            return new ArrayList();
                        }
                    }
                }
            } else {
                elements = null;
            }
            if (elements != null) {
                elements.clear();
            }
            // The returned list may contain the API hits appended earlier in the same search,
            // since both methods share the field.
            return (this.mainResults == null || this.mainResults.size() <= 0) ? new ArrayList<MusicPlayerFeed>(): this.mainResults;
        } catch (Exception e) {
            // Any exception, such as a block missing its title or image element, discards the
            // scraped page and returns an empty list; entries already appended stay in the field.
            results = new ArrayList<>();
        }
        return results;
    }

    /**
     * Returns a shuffled list from a random page. Page 0 reads a random API page between 20 and 75
     * through loadApiFeed. Any other value scrapes a random 25-entry listing page between 30 and
     * 130, and falls back to the API path when that yields nothing or throws an IOException. The
     * shuffle reorders the list in place before it is returned.
     */
    public final ArrayList<MusicPlayerFeed> loadShuffled(int page) {
        // The loop runs at most twice. A failed or empty scrape sets page to 0, and the API branch
        // always returns.
        while (true) {
            switch (page) {
                case 0:
                    // loadApiFeed decrements the number it receives, so a draw of 20 requests API
                    // page 19.
                    this.mainResults = loadApiFeed(RandomUtils.randomInt(20, 75));
                    Collections.shuffle(this.mainResults);
                    return this.mainResults;
                default:
                    try {
                        // Unlike fetchDocument, this request sends a referrer, follows Jsoup's
                        // default redirect setting and is not retried.
                        this.mainResults = parseFeedPage(Jsoup.connect("http://mobile.livemixtapes.com/indy/main.php?l=25&p=" + RandomUtils.randomInt(30, 130))
                                .timeout(this.timeoutSeconds * 1000)
                                .userAgent(AppConstants.USER_AGENT)
                                .referrer(AppConstants.REFERRER)
                                .method(Connection.Method.GET)
                                .execute()
                                .parse());
                        // An empty page, including one rejected by the first-entry probe, leaves
                        // the switch and drops through to the API path.
                        if (this.mainResults == null || this.mainResults.size() <= 0) {
                            break;
                        }
                        Collections.shuffle(this.mainResults);
                        return this.mainResults;
                    } catch (IOException e) {
                        ErrorLogger.log(e);
                        break;
                    }
            }
            // A random page that yields nothing falls back to the API feed
            page = 0;
        }
    }

    /**
     * Sorts each "mixtape_container" block by its status text into one of three lists: a printed
     * release date, a countdown for releases due today or tomorrow, or "Coming Soon!". The result
     * lists the dated entries in UpcomingComparator order, then the countdown entries in the same
     * order, then the coming-soon entries in page order. It is cached when cacheKey is set. The
     * date fields set here are the ones parseUpcomingDate and toDate read, and a null document or
     * a page with no blocks gives an empty list.
     */
    private ArrayList<MusicPlayerFeed> parseUpcomingPage(Document document) {
        Elements elements = null;
        this.mainResults = null;
        this.mainResults = new ArrayList<>();
        this.unreleasedResults = new ArrayList<>();
        this.upcomingResults = new ArrayList<>();
        this.comingSoonResults = new ArrayList<>();
        this.calendarZone = Calendar.getInstance();
        this.timeZoneId = TimeZone.getDefault()
                .getID();
        // Calendar field 1 is Calendar.YEAR, so this reads the current year; it is read again from
        // calendarNow below once blocks are found.
        this.currentYear = this.calendarZone.get(1);
        this.dateFormat = new SimpleDateFormat("MMM dd yyyy", Locale.getDefault());
        if (document != null) {
            elements = document.getElementsByClass("mixtape_container");
            if (!elements.isEmpty()) {
                this.timeZoneId = TimeZone.getDefault()
                        .getID();
                this.calendarZone.get(1);
                this.calendarZone.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));
                this.calendarNow = Calendar.getInstance();
                this.calendarNow.get(1);
                this.calendarNow.setTimeZone(TimeZone.getTimeZone(this.timeZoneId));
                this.currentYear = this.calendarNow.get(1);
                // CASE_INSENSITIVE | DOTALL
                Pattern countdownPattern = Pattern.compile(this.countdownRegex, 34);
                int size = elements.size();
                String text;
                String value;
                int i = 0;
                while (i < size) {
                    MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                    // A block without a "mixtape_title" element makes first() return null and the
                    // call throws out of the method, which has no catch around the loop.
                    text = cleanTitle(elements.get(i).getElementsByClass("mixtape_title").first().text());
                    if (text != null) {
                        musicPlayerFeed.setTitle(text);
                        List<String> splitArtistTitle = splitArtistTitle(text);
                        if (splitArtistTitle != null && splitArtistTitle.size() > 1) {
                            musicPlayerFeed.setArtist(splitArtistTitle.get(0));
                            musicPlayerFeed.setTitle(splitArtistTitle.get(1));
                        }
                    }
                    // The DJ text comes from the first "mixtape_djs" element, which is likewise
                    // required.
                    musicPlayerFeed.setDj(elements.get(i).getElementsByClass("mixtape_djs").first()
                            .text());
                    value = elements.get(i)
                            .select("img[src]")
                            .first()
                            .attr("src");
                    if (!value.contains("tn_cover.jpg")) {
                        value = elements.get(i)
                                .select("img[src]")
                                .last()
                                .attr("src");
                    }
                    if (value.startsWith(HTTP_PATTERN.pattern()) || value.startsWith(HTTPS_PATTERN.pattern())) {
                        musicPlayerFeed.setSmallImage(value);
                        if (value.endsWith("tn_cover.jpg")) {
                            musicPlayerFeed.setImage(TN_COVER_PATTERN.matcher(value)
                                    .replaceAll("cover.jpg"));
                        } else {
                            musicPlayerFeed.setSmallImage(value);
                        }
                    } else {
                        musicPlayerFeed.setSmallImage("http://" + value);
                        if (value.endsWith("tn_cover.jpg")) {
                            musicPlayerFeed.setImage("http://" + TN_COVER_PATTERN.matcher(value)
                                    .replaceAll("cover.jpg"));
                        } else {
                            musicPlayerFeed.setSmallImage("http://" + value);
                        }
                    }
                    text = elements.get(i).getElementsByClass("mixtape_title").first().
                            select("a[href]")
                            .first()
                            .attr("href");
                    if (text.contains("http://club.livemixtapes.com/")) {
                        musicPlayerFeed.setLink(text);
                    } else if (text.contains("http://indy.livemixtapes.com/")) {
                        musicPlayerFeed.setLink(text);
                    } else {
                        // Relative links here are joined to the main site's origin with a slash,
                        // unlike parseFeedPage, which uses the mobile origin.
                        musicPlayerFeed.setLink("http://www.livemixtapes.com/" + text);
                    }
                    if (!TextUtils.isEmpty(musicPlayerFeed.getLink())) {
                        musicPlayerFeed.setShareLink(musicPlayerFeed.getLink());
                    }
                    // The coming-soon and empty checks read the joined text of every div in the
                    // block; only the date branch looks at the last div alone.
                    if (elements.get(i).select("div").text() != null) {
                        if (!elements.get(i).select("div").text().contains("Coming Soon!")) {
                            if (!TextUtils.isEmpty(elements.get(i).select("div").text())) {
                                // When the last div announces neither a drop today nor a drop
                                // tomorrow, its text is read as a date, and a date that cannot be
                                // parsed drops the entry.
                                if (!elements.get(i).select("div")
                                        .last()
                                        .text().contains("Drops Tomorrow!")
                                        && !elements.get(i)
                                        .select("div")
                                        .last().text()
                                        .contains("Drops Today!")) {
                                    // For example, "[Mar 3rd!]" is stripped to "mar 3" and the
                                    // current year is appended, so "MMM dd yyyy" reads it as March
                                    // 3 of this year when the default locale uses English month
                                    // abbreviations.
                                    this.upcomingDate = parseUpcomingDate(elements.get(i)
                                            .select("div")
                                            .last()
                                            .text());
                                    if (this.upcomingDate != null) {
                                        musicPlayerFeed.setUpcoming(this.upcomingDate);
                                        this.upcomingResults.add(musicPlayerFeed);
                                    }
                                } else if (!TextUtils.isEmpty(musicPlayerFeed.getLink())) {
                                    // Releases due within a day carry a countdown in the page script
                                    text = fetchCountdownScript(musicPlayerFeed.getLink());
                                    // The countdown regex runs over the whole script text and
                                    // handles each match in turn.
                                    if (!(TextUtils.isEmpty(text) || countdownPattern == null)) {
                                        Matcher matcher = countdownPattern.matcher(text);
                                        while (matcher.find()) {
                                            value = matcher.group(1)
                                                    .trim();
                                            if (!(value == null || TextUtils.isEmpty(value))) {
                                                // The captured seconds are added to the current
                                                // time, so "3600" gives a date one hour from now,
                                                // and the entry is marked for calendar use.
                                                this.upcomingDate = toDate((long)Integer.valueOf(value).intValue() * 1000 +
                                                        System.currentTimeMillis());
                                                if (this.upcomingDate != null) {
                                                    musicPlayerFeed.setUpcoming(this.upcomingDate);
                                                    musicPlayerFeed.setCalendarEnabled(true);
                                                    this.unreleasedResults.add(musicPlayerFeed);
                                                    musicPlayerFeed = null;
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        } else {
                            // Coming-soon entries get no date; a block whose div text is empty
                            // ends up in none of the lists.
                            this.comingSoonResults.add(musicPlayerFeed);
                        }
                    }
                    i++;
                    countdownPattern = null;
                }
            }
        }
        this.upcomingComparator = new UpcomingComparator();
        // Both operands of & are evaluated; the lists were created at the top of this method, so
        // neither is null here.
        if ((this.upcomingResults != null) & (this.upcomingResults.size() > 0)) {
            Collections.sort(this.upcomingResults, this.upcomingComparator);
            int size = this.upcomingResults.size();
            for (int i = 0; i < size; i++) {
                this.mainResults.add(this.upcomingResults.get(i));
            }
        }
        if ((this.unreleasedResults != null) & (this.unreleasedResults.size() > 0)) {
            Collections.sort(this.unreleasedResults, this.upcomingComparator);
            int size = this.unreleasedResults.size();
            for (int i = 0; i < size; i++) {
                this.mainResults.add(this.unreleasedResults.get(i));
            }
        }
        // Coming-soon entries are appended in page order, unsorted.
        if ((this.comingSoonResults != null) & (this.comingSoonResults.size() > 0)) {
            int size = this.comingSoonResults.size();
            for (int i = 0; i < size; i++) {
                this.mainResults.add(this.comingSoonResults.get(i));
            }
        }
        try {
            if (!(this.cacheKey == 0 || this.mainResults == null || this.mainResults.size() <= 0)) {
                App.putMixtapeDiskCache(String.valueOf(this.cacheKey),
                        new DiskCachedFeed(new ArrayList<MusicPlayerFeed>(this.mainResults)));
                App.putMixtapeMemoryCache(String.valueOf(this.cacheKey),
                        this.mainResults);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        if (elements != null) {
            elements.clear();
        }
        try {
            if (!(this.cacheKey == 0 || this.mainResults == null || this.mainResults.size() <= 0)) {
                App.putMixtapeDiskCache(String.valueOf(this.cacheKey),
                        new DiskCachedFeed(new ArrayList<MusicPlayerFeed>(this.mainResults)));
                App.putMixtapeMemoryCache(String.valueOf(this.cacheKey),
                        this.mainResults);
            }
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
        return this.mainResults;
    }

    /**
     * Reads upcoming mixtapes from the JSON API, keeping those whose state is "countdown" or
     * "unreleased" and whose site value is "main", and caches the list when cacheKey is set.
     * Countdown entries also get a release date from releaseseconds. An exception anywhere inside
     * the try, including a null state or site, falls back to parsing the scraped unreleased page.
     * The fetchUpcoming call sits before the try, so its own exceptions reach the caller.
     */
    private ArrayList<MusicPlayerFeed> loadUnreleased() {
        Mixtapes upcomingMixtapes;
        this.mainResults = null;
        this.mainResults = new ArrayList<>();
        // Same literal-'Z' format as in loadApiFeed, read in the default time zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        upcomingMixtapes = new MixtapeService().fetchUpcoming();
        try {
            if (!(upcomingMixtapes == null || upcomingMixtapes.mixtapes == null || upcomingMixtapes.mixtapes.size() <= 0)) {
                for (int i = 0; i < upcomingMixtapes.mixtapes.size(); i++) {
                    if ((upcomingMixtapes.mixtapes.get(i).state.equalsIgnoreCase("countdown") || upcomingMixtapes.mixtapes.get(i).state.equalsIgnoreCase("unreleased")) && upcomingMixtapes.mixtapes.get(i).site.equalsIgnoreCase("main")) {
                        MusicPlayerFeed musicPlayerFeed = new MusicPlayerFeed();
                        try {
                            musicPlayerFeed.setTimeStamp(simpleDateFormat.parse(upcomingMixtapes.mixtapes.get(i).date).getTime());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (upcomingMixtapes.mixtapes.get(i).state.equalsIgnoreCase("countdown")) {
                            // releaseseconds must hold an int. For example, "7200" gives a date
                            // two hours from now, made by toDate on the shared calendarNow.
                            this.upcomingDate = toDate((long) Integer.valueOf(upcomingMixtapes.mixtapes.get(i).releaseseconds).intValue() * 1000 + System.currentTimeMillis());
                            if (this.upcomingDate != null) {
                                musicPlayerFeed.setUpcoming(this.upcomingDate);
                                musicPlayerFeed.setCalendarEnabled(true);
                                this.unreleasedResults.add(musicPlayerFeed);
                                musicPlayerFeed = null;
                            }
                        }
                        // As in the other API paths, the DJ field is used as the artist when the
                        // artist field is empty.
                        musicPlayerFeed.setTitle(upcomingMixtapes.mixtapes.get(i).title);
                        if (!TextUtils.isEmpty(upcomingMixtapes.mixtapes.get(i).artist)) {
                            musicPlayerFeed.setArtist(upcomingMixtapes.mixtapes.get(i).artist);
                        } else {
                            musicPlayerFeed.setArtist(upcomingMixtapes.mixtapes.get(i).DJ);
                        }
                        musicPlayerFeed.setImage(upcomingMixtapes.mixtapes.get(i).cover);
                        musicPlayerFeed.setSmallImage(upcomingMixtapes.mixtapes.get(i).thumbnail);
                        musicPlayerFeed.setLink(upcomingMixtapes.mixtapes.get(i).url);
                        musicPlayerFeed.setLmMixtapeId(upcomingMixtapes.mixtapes.get(i).id);
                        musicPlayerFeed.setType("mixtape");
                        this.mainResults.add(musicPlayerFeed);
                    }
                }
            }
            try {
                if (!(this.cacheKey == 0 || this.mainResults == null || this.mainResults.size() <= 0)) {
                    App.putMixtapeDiskCache(String.valueOf(this.cacheKey),
                            new DiskCachedFeed(new ArrayList(this.mainResults)));
                    App.putMixtapeMemoryCache(String.valueOf(this.cacheKey),
                            this.mainResults);
                }
            } catch (Exception e) {
                ErrorLogger.log(e);
            }
            return this.mainResults;
        } catch (Exception e) {
            // The fallback scrape rebuilds mainResults and the upcoming lists from scratch and
            // caches under the same key.
            return parseUpcomingPage(fetchDocument("http://www.livemixtapes.com/main.php?show=unreleased"));
        }
    }

    /**
     * Strips title noise in a fixed order, innermost call first: every "(New Today)" and "(New)",
     * the first "(m:ss)" duration, one leading run each of space-and-dashes, dashes and dots, and
     * a qualifying leading number. It then rewrites " Ft" forms and trims. "(New Today) Artist -
     * Title (3:45)" becomes " Artist - Title " after the first three steps and "Artist - Title"
     * after the trim. "(New) - Title" loses the marker and then the leading " -", giving "Title".
     * A null title throws.
     */
    private static String cleanTitle(String title) {
        return FEAT_PATTERN.matcher(LEADING_NUMBER_PATTERN.matcher(LEADING_DOTS_PATTERN.matcher(LEADING_DASHES_PATTERN.matcher(LEADING_SPACE_DASHES_PATTERN.matcher(TIME_PATTERN.matcher(NEW_MARKER_PATTERN.matcher(NEW_TODAY_PATTERN.matcher(title).replaceAll(""))
                .replaceAll("")).replaceFirst("")).replaceFirst("")).replaceFirst("")).replaceFirst(""))
                .replaceFirst("")).replaceAll(" Ft ").trim();
    }

    /**
     * String.split drops trailing empty strings, and "A - B - C" gives three parts, of which
     * callers use only the first two.
     */
    private static List<String> splitArtistTitle(String title) {
        return Arrays.asList(title.split(ARTIST_SEPARATOR_PATTERN.pattern()));
    }

    /**
     * Removes brackets, '!' and '.', deletes every "st", "nd", "rd" and "th" wherever it appears,
     * lowercases, trims and appends the current year, then parses with dateFormat. It needs
     * parseUpcomingPage to have set dateFormat and currentYear first. Any parse failure returns
     * null, which drops the entry.
     */
    private Date parseUpcomingDate(String dateText) {
        this.dateString = dateText.replace("[", "")
                .replace("]", "")
                .replace("!", "")
                .replace(".", "")
                .replace("st", "")
                .replace("nd", "")
                .replace("rd", "")
                .replace("th", "")
                .toLowerCase(Locale.getDefault())
                .trim() + " " + this.currentYear;
        try {
            this.upcomingDate = this.dateFormat.parse(this.dateString);
            return this.upcomingDate;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Moves the shared calendarNow to the given instant and returns Calendar.getTime, which is a
     * new Date, so later calls do not change earlier results.
     */
    private Date toDate(long timeMillis) {
        this.calendarNow.setTimeInMillis(timeMillis);
        return this.calendarNow.getTime();
    }

    /**
     * Loads the release page and returns the whole text of the first script data node containing
     * "TimeRemaining = ", spaced exactly like that. Any exception, no script or no match returns
     * null, which the caller treats as no countdown.
     */
    private String fetchCountdownScript(String url) {
        try {
            Iterator<DataNode> it;
            Elements elementsByTag = Jsoup.connect(url)
                    .timeout((int) TimeUnit.SECONDS.toMillis((long)this.timeoutSeconds))
                    .userAgent(AppConstants.USER_AGENT)
                    .referrer(AppConstants.REFERRER)
                    .method(Connection.Method.GET)
                    .execute()
                    .parse()
                    .getElementsByTag("script");
            if (!(elementsByTag == null || elementsByTag.size() <= 0)) {
                int size = elementsByTag.size();
                for (int i = 0; i < size; i++) {
                    it = elementsByTag.get(i).dataNodes().iterator();
                    while (it.hasNext()) {
                        DataNode next = it.next();
                        if (next.getWholeData().contains("TimeRemaining = ")) {
                            return next.getWholeData();
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Flag 0 is Base64.DEFAULT. The bytes are read as UTF-8, and an empty result becomes "".
     * Malformed input makes Base64.decode throw IllegalArgumentException, which is not caught
     * here.
     */
    protected static String decodeBase64(String text) {
        try {
            byte bytes[] = Base64.decode(text, 0);
            text = new String(bytes, "UTF-8");
            if(text != null && !TextUtils.isEmpty(text)) return text;
            return "";
        } catch (UnsupportedEncodingException e) {
            return "";
        }
    }

    /**
     * True when the link contains the club subdomain prefix, or the title, artist or DJ contains
     * one of the listed substrings; two titles must match whole, ignoring case. Any argument may
     * be dereferenced, so none may be null.
     */
    private static boolean isExcludedFeed(String title, String artist, String dj, String link) {
        return link.contains("http://club.livemixtapes.com/")
                || link.contains(WWW_PATTERN.matcher("http://club.livemixtapes.com/")
                .replaceFirst("http://mobile"))
                || title.contains("6 God")
                || title.contains("Major Purple Key")
                || title.contains("Club ColliPark")
                || title.contains("Certified Clubtapes")
                || title.contains("BBC Radio 1")
                || title.contains("Chopped N Screwed")
                || title.contains("Chopped Not Slopped")
                || title.contains("Life Is Purple")
                || title.equalsIgnoreCase("Purple Savage Mode")
                || title.equalsIgnoreCase("Purple Campaign")
                || artist.contains("Digital Plugg")
                || dj.contains("Digital Plugg")
                || artist.contains("Chopstars");
    }

    /**
     * Replaces a query that exactly matches, ignoring case, one of a hand-listed set of
     * misspellings with a fixed spelling; the first matching branch wins. Anything else is
     * returned unchanged, including a query with extra spaces. A null query throws on the first
     * comparison.
     */
    private static String normalizeArtistName(String str) {
        if (str.equalsIgnoreCase("jcole") || str.equalsIgnoreCase("jcol") || str.equalsIgnoreCase("j col")
                || str.equalsIgnoreCase("j cole")) {
            str = "j. cole";
        } else if (str.equalsIgnoreCase("nippssey hussle") || str.equalsIgnoreCase("nipssey hussle")
                || str.equalsIgnoreCase("nippsey hussle") || str.equalsIgnoreCase("nippssey husle")
                || str.equalsIgnoreCase("nipssey husle") || str.equalsIgnoreCase("nippsey husle")
                || str.equalsIgnoreCase("nippssey hustle") || str.equalsIgnoreCase("nipssey hustle")
                || str.equalsIgnoreCase("nippsey hustle") || str.equalsIgnoreCase("nippssey hustle")
                || str.equalsIgnoreCase("nipssey hustle") || str.equalsIgnoreCase("nippsey hustle")
                || str.equalsIgnoreCase("nipsey hustle")) {
            str = "nipsey hussle";
        } else if (str.equalsIgnoreCase("wiz kalifa")) {
            str = "wiz khalifa";
        } else if (str.equalsIgnoreCase("ti")) {
            str = "t.i";
        } else if (str.equalsIgnoreCase("big krit") || str.equalsIgnoreCase("big crit")) {
            str = "big k.r.i.t";
        } else if (str.equalsIgnoreCase("fabulous")) {
            str = "fabolous";
        } else if (str.equalsIgnoreCase("bob")) {
            str = "b.o.b";
        } else if (str.equalsIgnoreCase("2 chains")) {
            str = "2 chainz";
        } else if (str.equalsIgnoreCase("fetty wop")) {
            str = "fetty wap";
        } else if (str.equalsIgnoreCase("cheif keef") || str.equalsIgnoreCase("cheif keith")
                || str.equalsIgnoreCase("chief keith") || str.equalsIgnoreCase("chief ceef")
                || str.equalsIgnoreCase("cheef keef")) {
            str = "chief keef";
        } else if (str.equalsIgnoreCase("lil snoop")) {
            str = "lil snupe";
        } else if (str.equalsIgnoreCase("kdot")) {
            str = "k-dot";
        } else if (str.equalsIgnoreCase("doeb")) {
            str = "doe b";
        } else if (str.equalsIgnoreCase("absoul") || str.equalsIgnoreCase("ab soul")) {
            str = "ab-soul";
        } else if (str.equalsIgnoreCase("les")) {
            str = "le$";
        } else if (str.equalsIgnoreCase("smoke diza") || str.equalsIgnoreCase("smoke dizza")) {
            str = "smoke dza";
        } else if (str.equalsIgnoreCase("kcamp") || str.equalsIgnoreCase("cheef keef")) {
            str = "k-camp";
        } else if (str.equalsIgnoreCase("tory lanes")) {
            str = "tory lanez";
        } else if (str.equalsIgnoreCase("mackonen") || str.equalsIgnoreCase("mackonnen")
                || str.equalsIgnoreCase("i love mackonen") || str.equalsIgnoreCase("i love mackonnen")
                || str.equalsIgnoreCase("i luv mackonen") || str.equalsIgnoreCase("i lov mackonnen")
                || str.equalsIgnoreCase("i love makonnen") || str.equalsIgnoreCase("i love makonnen")
                || str.equalsIgnoreCase("i luv makonnen") || str.equalsIgnoreCase("i lov makonnen")) {
            str = "ilovemakonnen";
        } else if (str.equalsIgnoreCase("igy azala") || str.equalsIgnoreCase("iggy azala")) {
            str = "iggy azalea";
        } else if (str.equalsIgnoreCase("dee1") || str.equalsIgnoreCase("dee 1")) {
            str = "dee-1";
        } else if (str.equalsIgnoreCase("gucci main")) {
            str = "gucci mane";
        } else if (str.equalsIgnoreCase("asap")) {
            str = "a$ap";
        } else if (str.equalsIgnoreCase("asap mob")) {
            str = "a$ap mob";
        } else if (str.equalsIgnoreCase("asap ty") || str.equalsIgnoreCase("asap tyy")
                || str.equalsIgnoreCase("asap tye") || str.equalsIgnoreCase("asap tie")) {
            str = "a$ap tyy";
        } else if (str.equalsIgnoreCase("trap a holics")) {
            str = "trap-a-holics";
        } else if (str.equalsIgnoreCase("trey songs") || str.equalsIgnoreCase("tre songs")
                || str.equalsIgnoreCase("tre songz")) {
            str = "trey songz";
        } else if (str.equalsIgnoreCase("lil dirk")) {
            str = "lil durk";
        } else if (str.equalsIgnoreCase("don kennedy")) {
            str = "dom kennedy";
        } else if (str.equalsIgnoreCase("currensy") || str.equalsIgnoreCase("currency")) {
            str = "curren$y";
        } else if (str.equalsIgnoreCase("pusha t")) {
            str = "push-t";
        } else if (str.equalsIgnoreCase("jada kiss") || str.equalsIgnoreCase("jaddakiss")
                || str.equalsIgnoreCase("jada kiss")) {
            str = "jadakiss";
        } else if (str.equalsIgnoreCase("joey badass") || str.equalsIgnoreCase("joey bad ass")) {
            str = "joey bada$$";
        } else if (str.equalsIgnoreCase("piles")) {
            str = "plies";
        } else if (str.equalsIgnoreCase("loyd banks")) {
            str = "lloyd banks";
        } else if (str.equalsIgnoreCase("zeytoven") || str.equalsIgnoreCase("zeytovan")
                || str.equalsIgnoreCase("zaytovan")) {
            str = "zaytoven";
        } else if (str.equalsIgnoreCase("young geezy")) {
            str = "young jeezy";
        } else if (str.equalsIgnoreCase("travis scott") || str.equalsIgnoreCase("travis scot")) {
            str = "travi$ scott";
        } else if (str.equalsIgnoreCase("tity boy") || str.equalsIgnoreCase("titty boy")) {
            str = "titi boi";
        } else if (str.equalsIgnoreCase("shorty low") || str.equalsIgnoreCase("shawty low")
                || str.equalsIgnoreCase("shorty lo")) {
            str = "shawty lo";
        } else if (str.equalsIgnoreCase("tpain") || str.equalsIgnoreCase("t pain")) {
            str = "t-pain";
        } else if (str.equalsIgnoreCase("rich da kid")) {
            str = "rich the kid";
        } else if (str.equalsIgnoreCase("jayz") || str.equalsIgnoreCase("jay z")) {
            str = "jay-z";
        } else if (str.equalsIgnoreCase("the joker")) {
            str = "tha joker";
        } else if (str.equalsIgnoreCase("acorn")) {
            str = "akon";
        } else if (str.equalsIgnoreCase("french montanna")) {
            str = "french montana";
        }
        return str;
    }

    /**
     * Loads the mixtape page without following redirects and looks for "div#tracks" inside
     * "div#content". It takes the data-track-id of the first track marked both downloadable and
     * streamable, or failing that a streamable one, and asks isAudioUrl whether the download URL
     * built from that id serves audio. A missing tracks block or any exception returns false,
     * which makes the listing callers discard their whole page.
     */
    private boolean hasPlayableTrack(String linkOrTrackId) {
        try {
            Elements select = Jsoup.connect(linkOrTrackId)
                    .timeout(this.timeoutSeconds * 1000)
                    .userAgent(AppConstants.USER_AGENT)
                    .followRedirects(false)
                    .method(Connection.Method.GET)
                    .execute()
                    .parse().body()
                    .select("div#content")
                    .select("div#tracks");
            if (!select.isEmpty()) {
                // Jsoup's Elements.attr returns the attribute of the first matched element that
                // has it, or "" when none does.
                linkOrTrackId = select.get(0)
                        .select("div.track.track-downloadable.track-streamable")
                        .attr("data-track-id");
                if (TextUtils.isEmpty(linkOrTrackId)) {
                    linkOrTrackId = select.get(0)
                            .select("div.track.track-streamable")
                            .attr("data-track-id");
                }
                // An empty id still produces a probe, against the download path with nothing after
                // the slash.
                return isAudioUrl("http://mobile.livemixtapes.com/download/" + linkOrTrackId);
            }
        } catch (Exception e) {
        }
        return false;
    }

    // Jsoup refuses non-text responses; the rejected mime type tells whether the URL is audio
    private boolean isAudioUrl(String url) {
        // Up to five attempts with a fixed 10-second timeout, each resolving redirects first.
        // UnsupportedMimeTypeException is a subclass of IOException, so its catch must come first.
        // A text response or any other refused type ends at once with false. Only other
        // IOExceptions, such as timeouts, lead to another attempt, and five of them in a row give
        // false.
        boolean isAudio = false;
        int i = 0;
        while (i < 5) {
            try {
                Jsoup.connect(resolveRedirect(url))
                        .timeout(10000)
                        .userAgent(AppConstants.USER_AGENT)
                        .execute();
                break;
            } catch (UnsupportedMimeTypeException e) {
                if (e.toString().contains("Mimetype=audio") || e.toString().contains("Mimetype=application/vnd.apple.mpegurl") || e.toString().contains("application/ogg") || e.toString().contains("Mimetype=audio")) {
                    return true;
                }
                break;
            } catch (IOException e) {
                i++;
            }
        }
        return isAudio;
    }

    /**
     * Makes one request without following redirects; any IOException returns the input URL
     * unchanged.
     */
    private String resolveRedirect(String url) {
        try {
            Connection.Response response = Jsoup.connect(url)
                    .followRedirects(false)
                    .userAgent(AppConstants.USER_AGENT)
                    .execute();
            if (response.statusCode() == 302 || response.statusCode() == 301) {
                if (!TextUtils.isEmpty(response.header("location"))) {
                    resolveRedirect(response.header("location"));
                } else {
                    url = response.header("location");
                }
            }
            return url;
        } catch (IOException e) {
            return url;
        }
    }
}
