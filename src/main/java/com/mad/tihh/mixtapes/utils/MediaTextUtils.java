package com.mad.tihh.mixtapes.utils;

import java.util.regex.Pattern;

public final class MediaTextUtils {
    private static final Pattern MP3_EXTENSION_PATTERN = Pattern.compile("(?i)\\.mp3$");
    private static final Pattern WHITESPACE_PATTERN = Pattern.compile("\\s+");

    private MediaTextUtils() {}

    /**
     * Turns a raw track title into the displayed one: a trailing ".mp3" is dropped and runs of
     * whitespace become one space, so "  Song   A.mp3 " gives "Song A". Null stays null.
     */
    public static String formatTitle(String title) {
        if (title == null) {
            return null;
        }
        return WHITESPACE_PATTERN.matcher(MP3_EXTENSION_PATTERN.matcher(title.trim()).replaceAll(""))
                .replaceAll(" ").trim();
    }
}
