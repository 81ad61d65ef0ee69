/*
 * Checks that each feed comparator orders MusicPlayerFeed items by one field, using two helpers:
 * feed builds a feed that carries only a title, and sortedTitles sorts a set of feeds and reads
 * back their titles in order. Each test then compares that title list with the order it expects.
 */
package com.mad.tihh.mixtapes.comparators;

import static org.junit.Assert.assertEquals;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class ComparatorsTest {

    /**
     * Only the title is set, so every other field keeps whatever default MusicPlayerFeed gives it.
     */
    private static MusicPlayerFeed feed(String title) {
        MusicPlayerFeed feed = new MusicPlayerFeed();
        feed.setTitle(title);
        return feed;
    }

    /**
     * The comparator is raw so that one helper takes every comparator class; the varargs are
     * copied into an ArrayList, so the sort never reorders the caller's array.
     */
    @SuppressWarnings("unchecked")
    private static List<String> sortedTitles(Comparator comparator, MusicPlayerFeed... feeds) {
        List<MusicPlayerFeed> list = new ArrayList<>(Arrays.asList(feeds));
        Collections.sort(list, comparator);
        List<String> titles = new ArrayList<>();
        for (MusicPlayerFeed feed : list) {
            titles.add(feed.getTitle());
        }
        return titles;
    }

    @Test
    public void timeStampPutsNewestFirst() {
        MusicPlayerFeed old = feed("old"), recent = feed("recent"), middle = feed("middle");
        old.setTimeStamp(1000L);
        recent.setTimeStamp(3000L);
        middle.setTimeStamp(2000L);
        // The timestamps 3000, 2000 and 1000 must come out in that order, so a larger timestamp
        // sorts first.
        assertEquals(Arrays.asList("recent", "middle", "old"), sortedTitles(new TimeStampComparator(), old, recent, middle));
    }

    @Test
    public void searchSortOrderPutsHighestFirst() {
        MusicPlayerFeed weak = feed("weak"), strong = feed("strong");
        weak.setSearchResultsSortOrder(1);
        strong.setSearchResultsSortOrder(5);
        // Sort orders 5 and 1 give strong then weak, so the higher value comes first.
        assertEquals(Arrays.asList("strong", "weak"), sortedTitles(new SearchSortOrderComparator(), weak, strong));
    }

    @Test
    public void titleSortsUppercaseBeforeLowercase() {
        // Zed sorts ahead of alpha because 'Z' (90) is lower than 'a' (97) in a case-sensitive
        // string comparison.
        assertEquals(Arrays.asList("Zed", "alpha", "beta"),
                sortedTitles(new TitleComparator(), feed("beta"), feed("alpha"), feed("Zed")));
    }

    @Test
    public void titleHashSortsByHashCodeOfTitle() {
        // "b".hashCode() = 98 < "a b".hashCode() = 94307; plain title order would put "a b" first.
        assertEquals(Arrays.asList("b", "a b"), sortedTitles(new TitleHashComparator(), feed("a b"), feed("b")));
    }

    @Test
    public void trackPositionPutsFirstTrackFirst() {
        MusicPlayerFeed third = feed("third"), first = feed("first"), second = feed("second");
        third.setTrackPosition(3);
        first.setTrackPosition(1);
        second.setTrackPosition(2);
        assertEquals(Arrays.asList("first", "second", "third"), sortedTitles(new TrackPositionComparator(), third, first, second));
    }

    @Test
    public void upcomingSortsByDateAndTreatsMissingDateAsEqual() {
        MusicPlayerFeed later = feed("later"), sooner = feed("sooner"), undated = feed("undated");
        later.setUpcoming(new Date(2000L));
        sooner.setUpcoming(new Date(1000L));
        UpcomingComparator comparator = new UpcomingComparator();
        // Dates at 1000 ms and 2000 ms give sooner then later, so the earlier date sorts first,
        // unlike the newest-first timestamp order.
        assertEquals(Arrays.asList("sooner", "later"), sortedTitles(comparator, later, sooner));
        // The undated feed has a null upcoming date, and the comparator must report it as equal
        // rather than throw.
        assertEquals(0, comparator.compare(undated, sooner));
    }
}
