/*
 * Downloads one fixed playlist as XML and turns each track element into a radio feed item.
 * requestPlaylist retries up to maxRetries times on a non-200 status or an exception.
 * parsePlaylist then reads each track's attributes into artist, album, title, images and links,
 * and removes duplicates at the end. fetchPlaylist wraps this so any failure returns an empty
 * list.
 */
package com.mad.tihh.mixtapes.feed;

import android.content.Context;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.AppConstants;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.AsyncLoader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.Connection;
import org.jsoup.Connection.Response;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public final class RadioPlaylistFeedLoader extends AsyncLoader {

    private ArrayList<MusicPlayerFeed> fetchPlaylist() {
        ArrayList<MusicPlayerFeed> list;

        try {
            list = requestPlaylist();
        } catch (Exception ignore) {
            list = new ArrayList<>();
        }

        return list;
    }

    private ArrayList<MusicPlayerFeed> requestPlaylist() {
        Response response = null;
        ArrayList<MusicPlayerFeed> list;

        // The random suffix, from 0 to 9999, makes each request URL differ from the last.
        String url = "http://www.livemixtapes.com/playlist.xml.php?playlist_id=1010837&rand=" + new Random().nextInt(10000);

        try {
            response = Jsoup
                    .connect(url)
                    .timeout(networkTimeoutSeconds * 1000)
                    .userAgent(AppConstants.USER_AGENT)
                    .referrer(AppConstants.REFERRER)
                    .method(Connection.Method.GET)
                    .execute();

            // retryCount is an instance field that nothing resets, so the ten retries are shared
            // by every load on this loader. Once they are spent, a non-200 response falls through
            // and its body is parsed anyway.
            if (response.statusCode() != 200 && retryCount < maxRetries) {
                retryCount++;
                return requestPlaylist();
            }
        } catch (Exception ignore) {
            if (retryCount < maxRetries) {
                retryCount++;
                return requestPlaylist();
            }
        }

        // When the last retry also throws, response stays null and the result is an empty list.
        if (response == null || TextUtils.isEmpty(response.body())) {
            list = new ArrayList<>();
        } else {

            try {
                list = parsePlaylist(response.body());
            } catch (Exception ignore) {
                list = new ArrayList<>();
            }
        }

        return list;
    }

    private static ArrayList<MusicPlayerFeed> parsePlaylist(final String xml) {
        // Parsed with Jsoup's HTML parser; track elements and their attributes are still found by
        // tag and attribute name.
        Document document = Jsoup.parse(xml);
        ArrayList<MusicPlayerFeed> feeds = new ArrayList<>();
        Elements elements = document.getElementsByTag("track");

        if (elements != null && !elements.isEmpty()) {
            // At most 350 tracks are taken
            for (int i = 0; i < 350 && i < elements.size(); ++i) {
                MusicPlayerFeed item = new MusicPlayerFeed();
                // Example: album 'Artist - Tape' splits on '-\s' into ['Artist ', 'Tape'], leaving
                // a trailing space on the artist. An album with no separator becomes the album
                // title alone.
                List<String> albumStrings = splitArtistAndTitle(elements.get(i).attr("album"));

                if (albumStrings != null) {
                    if (albumStrings.size() > 1) {
                        item.setArtist(albumStrings.get(0));
                        item.setAlbumTitle(albumStrings.get(1));
                    } else {
                        item.setAlbumTitle(albumStrings.get(0));
                    }

                    // Bracketed tags, each with one optional trailing space, are dropped before
                    // splitting. An artist found in the title replaces the one taken from the
                    // album.
                    List<String> titleStrings = splitArtistAndTitle(elements.get(i).attr("title").replaceAll("\\[.*?\\] ?", ""));

                    if (titleStrings != null && titleStrings.size() > 1) {
                        item.setArtist(titleStrings.get(0));
                        item.setTitle(titleStrings.get(1));
                    }

                    // The image attribute is a thumbnail; the large image swaps tn_cover.jpg for
                    // cover.jpg.
                    Matcher coverMatcher = coverPattern.matcher(elements.get(i).attr("image"));

                    item.setImage(coverMatcher.replaceAll("cover.jpg"));
                    item.setSmallImage(elements.get(i).attr("image"));

                    // Turns a play link into a download link.
                    String link = elements.get(i).attr("location").replace("/play/", "/download/");

                    // Absolute club and indy links are kept as they are. Any other location is
                    // treated as a path on the mobile host, and its share link points to the www
                    // host.
                    if (link.contains("http://club.livemixtapes.com")) {
                        item.setLink(link);

                        try {
                            item.setShareLink("http://club.livemixtapes.com/mixtapes/" + elements.get(i).attr("album_id") + "/" + elements.get(i).attr("file") + ".html");
                        } catch (Exception ignore) {
                        }
                    } else if (link.contains("http://indy.livemixtapes.com")) {
                        item.setLink(link);

                        try {
                            item.setShareLink("http://indy.livemixtapes.com/mixtapes/" + elements.get(i).attr("album_id") + "/" + elements.get(i).attr("file") + ".html");
                        } catch (Exception ignore) {
                        }
                    } else {
                        item.setLink("http://mobile.livemixtapes.com" + link);

                        try {
                            item.setShareLink("http://www.livemixtapes.com/mixtapes/" + elements.get(i).attr("album_id") + "/" + elements.get(i).attr("file") + ".html");
                        } catch (Exception ignore) {
                        }
                    }

                    item.setType("radio");

                    feeds.add(item);
                }
            }

            if (elements != null) {
                elements.clear();
            }
        }

        // Removes items equal under MusicPlayerFeed's equals and hashCode, keeping the first of
        // each in its original order.
        LinkedHashSet<MusicPlayerFeed> radioFeedItemLinkedHashSet = new LinkedHashSet<>();
        radioFeedItemLinkedHashSet.addAll(feeds);

        feeds.clear();
        feeds.addAll(radioFeedItemLinkedHashSet);

        return feeds;
    }

    private static List<String> splitArtistAndTitle(final String string) {
        // The separator is passed as a string, so split compiles it again on each call.
        return Arrays.asList(string.split(artistTitleSeparatorPattern.pattern()));
    }

    @Override
    public final Object load() {
        return fetchPlaylist();
    }

    private static final Pattern coverPattern = Pattern.compile("tn_cover.jpg");

    private static final Pattern newTagPattern = Pattern.compile("^\\d+(!?(50.*?cent|40.*?glock|2.*?chainz))");

    private static final Pattern leadingDotsPattern = Pattern.compile("^\\.+");

    private static final Pattern leadingDashesPattern = Pattern.compile("^\\-+");

    private static final Pattern leadingDashSpacePattern = Pattern.compile("^\\s\\-+");

    private static final Pattern trackTimePattern = Pattern.compile("(\\(\\d+:\\d+\\))");

    private static final Pattern featuredArtistPattern = Pattern.compile(" Ft[^\\.]");

    /**
     * A dash followed by whitespace; unlike the featured-mixtape separator, it needs no space
     * before the dash.
     */
    private static final Pattern artistTitleSeparatorPattern = Pattern.compile("-\\s");

    /**
     * The retry limit, the timeout in seconds (15 becomes 15000 ms) and the retry counter shared
     * by every request this loader makes.
     */
    private int maxRetries = 10, networkTimeoutSeconds = 15, retryCount = 0;

    public RadioPlaylistFeedLoader(Context context) {
        super(context);
    }
}
