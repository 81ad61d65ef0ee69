package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

/**
 * this comparator sorts songs in ascending order of the hash code of the title field.
 */
public final class TitleHashComparator implements Comparator {

    /**
     * Gives a repeatable but non-alphabetical order. Titles with equal hash codes compare as
     * equal.
     */
    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        Integer h1 = p1.getTitle().hashCode();
        Integer h2 = p2.getTitle().hashCode();

        return h1.compareTo(h2);
    }
}
