/*
 * Produces a one-item feed that describes a single featured mixtape. fetchFeeds resolves the page
 * URL into featuredUrl from the disk cache, or else from a lookup document whose text is
 * Base64-decoded and cached, or else from a fixed fallback page. fetchDocument downloads that page
 * and hands failures to retryFetch, which retries the same URL and then a mobile-host mirror.
 * parseMixtape reads the cover and title from the page, cleans the title with the regex chain and
 * splits it into artist and album. The retry counters and featuredUrl are instance state shared
 * across these calls, and failures yield an empty list.
 */
package com.mad.tihh.mixtapes.feed;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.AsyncLoader;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class FeaturedMixtapeFeedLoader extends AsyncLoader {

    private static final String
            featuredMixtapeUrl = "https://drive.google.com/open?id=13IYGM-Z57uHdaDd1zKyFb8WBHInuTGB3mfGqLL1v9yA";

    /**
     * Read once when the loader is built; it sets the size of each of the two retry budgets.
     */
    private int networkRetryLimit = App.getSharedPrefsKeyNetworkRetry();

    /**
     * Timeout in seconds; fetchDocument multiplies it by 1000, so 15 becomes a 15000 ms Jsoup
     * timeout.
     */
    private int networkTimeoutSeconds = App.getSharedPrefsKeyNetworkTimeout();

    /**
     * Counters for the two retry budgets; nothing in this class resets them, so the budgets cover
     * every fetch made by one loader instance.
     */
    private int retryCount = 0, mirrorRetryCount = 0;

    private static final Pattern thumbCoverPattern = Pattern.compile("tn_cover.jpg");

    private static final Pattern newTagPattern = Pattern.compile("\\(New\\)");

    private static final Pattern newTodayTagPattern = Pattern.compile("\\(New Today\\)");

    /**
     * Matches leading digits, case-insensitively, unless the title starts with one of the three
     * listed digit-led artist names, so '07 Intro' becomes ' Intro' while those names stay whole.
     */
    private static final Pattern leadingTrackNumberPattern = Pattern.compile("^(?!(50.*?cent|40.*?glock|2.*?chainz))\\d+", Pattern.CASE_INSENSITIVE);

    private static final Pattern leadingDotsPattern = Pattern.compile("^\\.+");

    private static final Pattern leadingDashesPattern = Pattern.compile("^\\-+");

    private static final Pattern leadingDashSpacePattern = Pattern.compile("^\\s\\-+");

    private static final Pattern trackTimePattern = Pattern.compile("(\\(\\d+:\\d+\\))");

    /**
     * Matches ' Ft' plus the next character unless that character is a dot; replacing with ' Ft '
     * turns ' Ft, X' into ' Ft  X' and leaves ' Ft. X' unchanged.
     */
    private static final Pattern featuredArtistPattern = Pattern.compile(" Ft[^\\.]");

    /**
     * Splits only on a dash with a space on each side, so hyphenated names such as 'A-B' stay
     * whole.
     */
    private static final Pattern artistTitleSeparatorPattern = Pattern.compile("\\s* - \\s*");

    /**
     * Set by fetchFeeds before parseMixtape runs, and parseMixtape copies it into the item's link,
     * so that order must hold.
     */
    private String featuredUrl;

    /**
     * Replaced with a new list on every parse.
     */
    private ArrayList<MusicPlayerFeed> feeds = new ArrayList<>();

    private List<MusicPlayerFeed> fetchFeeds() {
        List<MusicPlayerFeed> list = new ArrayList<>();

        try {
            String cachedJson = App.getFeaturedDiskCache(featuredMixtapeUrl);

            if (!TextUtils.isEmpty(cachedJson)) {
                featuredUrl = cachedJson;
            } else {

                try {
                    Document document = Jsoup.connect(featuredMixtapeUrl).get();

                    if (document != null
                            && !TextUtils.isEmpty(document.toString())
                            && !TextUtils.isEmpty(document.text())) {

                        // The label is stripped, the text trimmed and the rest decoded. A
                        // malformed Base64 string makes Android's decoder throw
                        // IllegalArgumentException, which lands in the catch below and selects the
                        // fallback page.
                        String newFeaturedUrl = document.text().replace("featured mixtape", "").trim();
                        featuredUrl = decodeBase64(newFeaturedUrl);

                        // An empty decoded URL fails the check before the page fetch, so the list
                        // stays empty.
                        App.putFeaturedDiskCache(featuredMixtapeUrl, featuredUrl);
                    } else {
                        featuredUrl = "http://mobile.livemixtapes.com/mixtapes/37828/freeway-fear-of-a-free-planet.html";
                    }
                } catch (Exception ignore) {
                    featuredUrl = "http://mobile.livemixtapes.com/mixtapes/37828/freeway-fear-of-a-free-planet.html";
                }
            }

            if (!TextUtils.isEmpty(featuredUrl)) {
                Document document = fetchDocument(featuredUrl);

                if (document != null && !TextUtils.isEmpty(document.toString())) {
                    // Both branches parse the same way; a URL outside these four host prefixes is
                    // fetched but not parsed, which leaves the list empty.
                    if (featuredUrl.startsWith("http://mobile.livemixtapes.com/")
                            ||  featuredUrl.startsWith("http://club.livemixtapes.com/")
                            ||  featuredUrl.startsWith("http://indy.livemixtapes.com/")) {

                        list = parseMixtape(document);
                    } else if (featuredUrl.startsWith("http://www.livemixtapes.com")) {
                        list = parseMixtape(document);
                    }
                }
            }

        } catch (Exception ignore) {}

        return list;
    }

    /**
     * Returns null when every attempt fails.
     */
    private Document fetchDocument(final String url) {
        Document document = null;

        try {
            // The timeout is converted from seconds to milliseconds; the user agent and referrer
            // come from AppConstants.
            Response response = Jsoup
                    .connect(url)
                    .timeout(networkTimeoutSeconds * 1000)
                    .userAgent(AppConstants.USER_AGENT)
                    .referrer(AppConstants.REFERRER)
                    .method(Connection.Method.GET)
                    .execute();

            document = response.parse();

            // A null parse counts as a failure and takes the same retry path as an exception.
            if (document == null) {
                document = retryFetch(url);
            }

        } catch (Exception ignore) {
            // fetchDocument and retryFetch call each other, and the recursion ends once both
            // counters reach networkRetryLimit, so one call makes at most 1 + 2 × limit requests.
            document = retryFetch(url);
        }

        return document;
    }

    /**
     * Plain retries come first. Only after networkRetryLimit of them does a second budget of the
     * same size go to the mirror host. Returns the retried document, or null once both budgets
     * are spent.
     */
    private Document retryFetch(final String url) {
        if (retryCount < networkRetryLimit) {
            retryCount++;

            return fetchDocument(url);
        } else if (mirrorRetryCount < networkRetryLimit) {
            // Plain retries are used up, try the mobile host instead
            mirrorRetryCount++;

            if (url.startsWith("http://indy")) {
                String mirrorUrl = url.replace("http://indy", "http://mobile");
                mirrorUrl = mirrorUrl.replace(".com", ".com/indy");

                return fetchDocument(mirrorUrl);
            } else {
                // Moves a www URL to the mobile host; for any other host the replace changes
                // nothing, and the same URL is fetched again.
                String mirrorUrl = url.replace("http://www", "http://mobile");

                return fetchDocument(mirrorUrl);
            }
        }
        // Both budgets are spent, and fetchDocument returns this null.
        return null;
    }

    private ArrayList<MusicPlayerFeed> parseMixtape(final Document d) {
        feeds = new ArrayList<>();

        MusicPlayerFeed feed = new MusicPlayerFeed();

        Elements upperElements = d.select("div.mixtape-cover.fs");
        // attr gives the href of the first matching anchor that has one, or an empty string, which
        // leaves both images empty.
        String coverUrl = upperElements.select("a").attr("href");

        feed.setImage(coverUrl);
        feed.setSmallImage(coverUrl);

        // A thumbnail URL stays as the small image, and the large image gets the full cover:
        // .../tn_cover.jpg becomes .../cover.jpg.
        if (coverUrl.endsWith("tn_cover.jpg")) {
            Matcher coverMatcher = thumbCoverPattern.matcher(coverUrl);
            feed.setImage(coverMatcher.replaceAll("cover.jpg"));
        } else {
            feed.setSmallImage(coverUrl);
        }

        Elements lowerElements = d.select("div.directory.fsb");

        // text joins the text of every strong element in the block.
        String title = lowerElements.select("strong").text();

        // Remove (New Today) and (New) tags
        Matcher newTodayMatcher = newTodayTagPattern.matcher(title);
        title = newTodayMatcher.replaceAll("");

        Matcher newTagMatcher = newTagPattern.matcher(title);
        title = newTagMatcher.replaceAll("");

        // Remove the track time
        Matcher trackTimeMatcher = trackTimePattern.matcher(title);
        // Only the first (m:ss) time is removed.
        title = trackTimeMatcher.replaceFirst("");

        // Remove leading dash space
        Matcher leadingDashSpaceMatcher = leadingDashSpacePattern.matcher(title);
        title = leadingDashSpaceMatcher.replaceFirst("");

        // Remove leading dashes
        Matcher leadingDashesMatcher = leadingDashesPattern.matcher(title);
        title = leadingDashesMatcher.replaceFirst("");

        // Remove leading dots
        Matcher leadingDotsMatcher = leadingDotsPattern.matcher(title);
        title = leadingDotsMatcher.replaceFirst("");

        // Remove leading track numbers
        Matcher trackNumberMatcher = leadingTrackNumberPattern.matcher(title);
        title = trackNumberMatcher.replaceFirst("");

        // Normalize featured artist markers to " Ft "
        Matcher featuredArtistMatcher = featuredArtistPattern.matcher(title);
        title = featuredArtistMatcher.replaceAll(" Ft ");

        // Trim the title
        title = title.trim();

        if (!TextUtils.isEmpty(title)) {
            feed.setTitle(title);

            // Example: 'Artist - Tape (New)' loses '(New)', is trimmed and splits into ['Artist',
            // 'Tape']. Parts beyond the second are dropped, and a title with no separator stays
            // whole with no artist.
            List<String> artistTitle = Arrays.asList(title.split(artistTitleSeparatorPattern.pattern()));

            if (artistTitle != null && artistTitle.size() > 1) {
                feed.setArtist(artistTitle.get(0));

                feed.setTitle(artistTitle.get(1));
                // The second part serves as both the track title and the album title.
                feed.setAlbumTitle(artistTitle.get(1).toString());
            }
        }

        feed.setType("mixtape");
        feed.setQuickPlay(false);
        feed.setQuickDownload(false);
        feed.setIsNew(false);

        // The link and the share link both come from the resolved featuredUrl.
        feed.setLink(featuredUrl);

        if (!TextUtils.isEmpty(feed.getLink())) {
            feed.setShareLink(feed.getLink());
        }

        // The list holds exactly this one item, even when the page yielded no cover or title.
        feeds.add(feed);

        return feeds;
    }

    /**
     * Decodes with Android's Base64 and reads the bytes as UTF-8. An empty result comes back as an
     * empty string, and malformed input throws to the caller.
     */
    private static String decodeBase64(final String base64) {
        try {
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);

            String text = new String(bytes, "UTF-8");

            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        } catch (UnsupportedEncodingException ignore) {}

        return "";
    }

    @Override
    public final Object load() {
        return fetchFeeds();
    }

    public FeaturedMixtapeFeedLoader(Context context) {
        super(context);
    }
}
