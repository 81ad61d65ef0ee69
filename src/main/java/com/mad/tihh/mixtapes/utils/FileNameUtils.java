package com.mad.tihh.mixtapes.utils;

import java.util.regex.Pattern;

public final class FileNameUtils {
    private static final Pattern ILLEGAL_CHARACTERS_PATTERN = Pattern.compile("[\\\\/:*?\"<>|\\p{Cntrl}]");

    private FileNameUtils() {}

    /**
     * Removes the characters a file or folder name cannot hold, so "AC/DC: Live?" gives
     * "ACDC Live". Null gives an empty name.
     */
    public static String sanitize(String name) {
        if (name == null) {
            return "";
        }
        return ILLEGAL_CHARACTERS_PATTERN.matcher(name).replaceAll("").trim();
    }
}
