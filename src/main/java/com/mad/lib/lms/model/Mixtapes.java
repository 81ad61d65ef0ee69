/*
 * Gson target for listing and search replies: a top-level mixtape list, per-category result lists
 * and track results. Each Mixtape holds its metadata as strings and its tracks as a Tracks list. A
 * key missing from a reply leaves the matching list null, as does the empty object MixtapeService
 * returns on failure.
 */
package com.mad.lib.lms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Mixtapes {

    @SerializedName("mixtapes")
    public List<Mixtape> mixtapes;

    @SerializedName("mixtape_results")
    public List<Mixtape> mixtapeResults;

    @SerializedName("mixtapes_for_track_results")
    public List<Mixtape> mixtapesForResults;

    @SerializedName("dj_results")
    public List<Mixtape> djResults;

    @SerializedName("artist_results")
    public List<Mixtape> artistResults;

    @SerializedName("track_results")
    public List<Tracks> trackResults;

    /**
     * Every field is a String, counts and dates included, so a views value of "1200" must be
     * parsed before numeric use.
     */
    public class Mixtape {

        @SerializedName("id")
        public String id;

        @SerializedName("title")
        public String title;

        @SerializedName("artist")
        public String artist;

        @SerializedName("url")
        public String url;

        @SerializedName("views")
        public String views;

        @SerializedName("cover")
        public String cover;

        @SerializedName("thumbnail")
        public String thumbnail;

        @SerializedName("featured")
        public String featured;

        @SerializedName("date")
        public String date;

        @SerializedName("releasedate")
        public String releasedate;

        @SerializedName("download")
        public String download;

        @SerializedName("site")
        public String site;

        @SerializedName("releaseseconds")
        public String releaseseconds;

        @SerializedName("state")
        public String state;

        /**
         * Parsed with the same Tracks class as the top-level track_results list, so both carry
         * identical fields.
         */
        @SerializedName("tracks")
        public List<Tracks> tracks;

        @SerializedName("votes")
        public String votes;

        @SerializedName("score")
        public String score;

        @SerializedName("sharetext")
        public String sharetext;

        @SerializedName("sharecover")
        public String sharecover;

        /**
         * Gson matches keys case-sensitively, so this upper-case name must match the JSON exactly.
         */
        @SerializedName("DJ")
        public String DJ;
    }
}
