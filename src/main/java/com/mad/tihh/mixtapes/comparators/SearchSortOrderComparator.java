/*
 * Orders feeds by search-result sort order from highest to lowest. It does this by comparing the
 * second argument's value against the first's, which reverses the natural order of Long.
 */
package com.mad.tihh.mixtapes.comparators;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.Comparator;

/**
 * this comparator sorts results in descending search results sort order.
 */
public final class SearchSortOrderComparator implements Comparator{

    @Override
    public int compare(Object o1, Object o2) {
        MusicPlayerFeed p1 = (MusicPlayerFeed) o1;
        MusicPlayerFeed p2 = (MusicPlayerFeed) o2;

        Long l1 = p2.getSearchResultsSortOrder();
        Long l2 = p1.getSearchResultsSortOrder();

        return l1.compareTo(l2);
    }
}
