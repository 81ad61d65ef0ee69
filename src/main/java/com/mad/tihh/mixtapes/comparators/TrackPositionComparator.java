package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

/**
 * this comparator sorts tracks by their track position (from first to last)
 */
public final class TrackPositionComparator implements Comparator {
    /**
     * Lower positions come first. Both positions must be non-null, since unboxing a null throws.
     */
    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        Integer position1 = p1.getTrackPosition();
        Integer position2 = p2.getTrackPosition();

        return position1.compareTo(position2);
    }
}
