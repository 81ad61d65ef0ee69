/*
 * Orders feeds ascending by their upcoming value. If either value is null, the pair compares as
 * equal and its relative order is left to the sort.
 */
package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

public final class UpcomingComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        return ((p1.getUpcoming() != null && p2.getUpcoming() != null) ? p1.getUpcoming().compareTo(p2.getUpcoming()) : 0 );
    }
}
