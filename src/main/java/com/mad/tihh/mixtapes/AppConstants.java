package com.mad.tihh.mixtapes;

/**
 * Request headers the scrapers send: a mobile browser's user agent, so the sites answer with
 * their mobile pages, and a search-engine referrer.
 */
public final class AppConstants {
    public static final String USER_AGENT = "Mozilla/5.0 (Linux; Android 4.4.2; Nexus 5 Build/KOT49H) "
            + "AppleWebKit/537.36 (KHTML, like Gecko) Chrome/34.0.1847.114 Mobile Safari/537.36";
    public static final String REFERRER = "http://www.google.com";

    private AppConstants() {}
}
