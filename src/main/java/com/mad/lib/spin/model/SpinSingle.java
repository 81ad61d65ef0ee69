/*
 * One single from a listing: its title, nested artist and cover objects, and its audio url, all
 * filled by Gson.
 */
package com.mad.lib.spin.model;

import com.google.gson.annotations.SerializedName;

public final class SpinSingle {

	@SerializedName("title")
	public String title;

	@SerializedName("artist")
	public SpinArtist artist;

	@SerializedName("cover")
	public SpinCover cover;

	@SerializedName("audio_url")
	public String audioUrl;

}
