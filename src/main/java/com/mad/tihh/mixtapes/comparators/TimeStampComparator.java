package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

/**
 * this comparator sorts songs based on the timestamp -- basically from newest to oldest
 */
public final class TimeStampComparator implements Comparator {
    /**
     * The operands are swapped, so larger timestamps come first. Both values must be non-null.
     */
    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        Long l1 = p2.getTimeStamp();
        Long l2 = p1.getTimeStamp();

        return l1.compareTo(l2);
    }
}
