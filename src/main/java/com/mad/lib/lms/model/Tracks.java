/*
 * Holds one track from a reply as plain strings: identifiers, display and share text, and its
 * stream, share, download, mp3 and purchase links. Gson fills each field from the key of the same
 * name and leaves any absent key null.
 */
package com.mad.lib.lms.model;

import com.google.gson.annotations.SerializedName;

public class Tracks {

	@SerializedName("track_id")
	public String track_id;	
	
	@SerializedName("track_streamtype")
	public String track_streamtype;
	
	@SerializedName("track_url")
	public String track_url;
	
	@SerializedName("track_shareurl")
	public String track_shareurl;
	
	/**
	 * Kept as text like duration, length and size, so sorting by it as a string puts "10" before
	 * "2"; parse to an int first.
	 */
	@SerializedName("track_number")
	public String track_number;
	
	@SerializedName("track_mixtape_id")
	public String track_mixtape_id;
	
	@SerializedName("track_artist")
	public String track_artist;
	
	@SerializedName("track_title")
	public String track_title;
	
	@SerializedName("track_album")
	public String track_album;
	
	@SerializedName("track_duration")
	public String track_duration;
	
	@SerializedName("track_length")
	public String track_length;
	
	@SerializedName("track_sharetext")
	public String track_sharetext;
	
	@SerializedName("track_radio_sharetext")
	public String track_radio_sharetext;
	
	@SerializedName("track_sharecover")
	public String track_sharecover;
	
	@SerializedName("track_mixtape_thumb")
	public String track_mixtape_thumb;
	
	@SerializedName("track_filesize")
	public String track_filesize;
	
	@SerializedName("download_url")
	public String download_url;

	@SerializedName("mp3_url")
	public String mp3_url;
	
	@SerializedName("purchase_url")
	public String purchase_url;
}
