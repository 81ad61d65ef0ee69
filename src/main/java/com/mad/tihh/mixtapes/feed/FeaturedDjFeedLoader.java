/*
 * Builds a feed from one remotely chosen page. buildFeed first resolves a page URL into the
 * inherited requestUrl: it takes the disk cache entry keyed by the fixed lookup URL, or else
 * downloads the lookup document, strips its label and Base64-decodes the rest. It then fetches
 * that page and hands it to parseFeedPage when the URL starts with one of the accepted host
 * prefixes. Any failure ends in an empty list rather than an exception.
 */
package com.mad.tihh.mixtapes.feed;

import android.content.Context;
import android.text.TextUtils;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public final class FeaturedDjFeedLoader extends MixtapeFeedScraper {

    /**
     * Lookup document whose text holds the encoded page URL; the same string is the disk cache
     * key.
     */
    private static final String
            featuredDjUrl = "https://drive.google.com/open?id=1MbmqDbthFnwftag2z1Vb8szIWszdxvKS8FLsB-9Tf0I";

    @Override
    public final List<MusicPlayerFeed> buildFeed() {
        List<MusicPlayerFeed> list = new ArrayList<>();

        try {
            String cachedJson = App.getFeaturedDiskCache(featuredDjUrl);

            if (!TextUtils.isEmpty(cachedJson)) {
                // The cached value is the decoded page URL, so a cache hit skips both the lookup
                // request and decoding.
                requestUrl = cachedJson;
            } else {
                try  {
                    Document document = Jsoup.connect(featuredDjUrl).get();

                    if (document != null
                            && !TextUtils.isEmpty(document.toString())
                            && !TextUtils.isEmpty(document.text())) {

                        // Only the label is removed and whitespace trimmed; the remainder must be
                        // Base64 text.
                        String newRequestUrl = document.text().replace("featured artist", "").trim();
                        requestUrl = decodeBase64(newRequestUrl);

                        // Only a decoded result is cached; the fallback below is not, so a later
                        // call repeats the lookup.
                        App.putFeaturedDiskCache(featuredDjUrl, requestUrl);
                    } else {
                        // Fallback page when the lookup document has no text or the request
                        // throws.
                        requestUrl = "http://mobile.livemixtapes.com/djs/94/superstar_jay.html";
                    }
                } catch (Exception ignore) {
                    requestUrl = "http://mobile.livemixtapes.com/djs/94/superstar_jay.html";
                }
            }

            if (!TextUtils.isEmpty(requestUrl)) {
                Document document = fetchDocument(requestUrl);

                if (document != null && !TextUtils.isEmpty(document.toString())) {
                    if (requestUrl.startsWith("http://www.livemixtapes.com/")
                            ||  requestUrl.startsWith("http://club.livemixtapes.com/")
                            ||  requestUrl.startsWith("http://indy.livemixtapes.com/")) {

                        list = parseFeedPage(document);
                    } else if (requestUrl.startsWith("http://mobile.livemixtapes.com")) {
                        list = parseFeedPage(document);
                    }
                }
            }


        } catch (Exception ignore) {}

        return list;
    }

    @Override
    public final Object load() {
        return buildFeed();
    }

    public FeaturedDjFeedLoader(Context context) {
        super(context);
    }
}
