/*
 * Maps the track_results array of a search reply to a list of url and album id pairs, one per
 * track.
 */
package com.mad.lib.lms.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class M3U8Stream {
	
	@SerializedName("track_results")
	public List<TrackResults> trackResults;

	public class TrackResults {

		@SerializedName("track_url")
		public String url;

		@SerializedName("track_album")
		public String album_id;
	}
	
}
