package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

/**
 * the comparator compares songs by title field in ascending, case sensitive order
 */
public final class TitleComparator implements Comparator {

    /**
     * Plain String order puts uppercase before lowercase, e.g. "Zed" before "alpha". Titles must
     * be non-null.
     */
    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        String title1 = p1.getTitle();
        String title2 = p2.getTitle();

        return title1.compareTo(title2);
    }

}
