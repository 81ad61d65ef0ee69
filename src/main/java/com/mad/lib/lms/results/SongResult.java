/*
 * Describes one song search result: its metadata, image, download and streaming links, all held as
 * strings that Gson leaves null when absent.
 */
package com.mad.lib.lms.results;

import com.google.gson.annotations.SerializedName;

public final class SongResult {

	@SerializedName("id")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("artist")
	public String artist;
	@SerializedName("released")
	public String released;
	@SerializedName("featuring")
	public String featuring;
	@SerializedName("image")
	public String image;

	@SerializedName("download_url")
	public String downloadUrl;
	@SerializedName("streaming_url")
	public String streamUrl;
	/**
	 * Read from streaming_url_timeout and kept as raw text; nothing here parses it into a time.
	 */
	@SerializedName("streaming_url_timeout")
	public String streamingKeyExpiration;
	@SerializedName("uploaded")
	public String uploaded;

}
