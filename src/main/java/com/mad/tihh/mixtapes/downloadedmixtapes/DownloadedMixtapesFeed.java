/*
 * Holds a downloaded file's feed data by overriding MusicPlayerFeed's accessors for title,
 * website, image, audio, source name and thumbnail. The overrides read and write this class's own
 * private fields, not the parent's. Parent methods that are not overridden, such as writeToParcel
 * and hashCode, still read the parent's fields. Every setter here ignores null or empty input, so
 * the field keeps its default.
 */
package com.mad.tihh.mixtapes.downloadedmixtapes;

import android.text.TextUtils;

import com.mad.tihh.mixtapes.musicplayer.MusicPlayerFeed;

public class DownloadedMixtapesFeed extends MusicPlayerFeed {
	
	// ** Constructor **//
	
	public DownloadedMixtapesFeed() {
		
	}
	
	@Override
	public String getTitle() {
		return fileTitle;
	}
	
	@Override
	public void setTitle(String title) {
		// Removes every ".mp3" in the name; for example, "Track 01.mp3" becomes "Track 01".
		if(title != null && !TextUtils.isEmpty(title))
			fileTitle = title.replace(".mp3", "");
	}
	
	@Override
	public String getWebsite() {
		return website2;
	}
	
	@Override
	public void setWebsite(String website) {
		if(website != null && !TextUtils.isEmpty(website)) {
			// Unlike the parent's setWebsite, this does not also set a thumbnail URL.
			this.website2 = website;
		}
	}
	
	@Override
	public String getImageUrl() {
		if(imageUrl2 == null)
			imageUrl2 = "none";
		// Callers never get null here: a null field is replaced by "none" and stays that way.
		return imageUrl2;
	}
	
	@Override
	public void setImageUrl(String imageUrl) {
		if(imageUrl != null && !TextUtils.isEmpty(imageUrl))
			this.imageUrl2 = imageUrl;
	}
	
	
	@Override
	public String getAudioUrl() {
		return audioUrl2;
	}
	
	@Override
	public void setAudioUrl(String audioUrl) {
		if(audioUrl != null && !TextUtils.isEmpty(audioUrl))
			this.audioUrl2 = audioUrl;
	}

	@Override
	public void setSourceName(String sourceName) {
		if(sourceName != null && !TextUtils.isEmpty(sourceName))
			this.sourceName2 = sourceName;
	}
	
	@Override
	public void setThumbnailUrl(String thumbnailUrl) {
		if(thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl))
			this.thumbnailUrl2 = thumbnailUrl;
	}
	
	//** Variables **//
	private String fileTitle = "error";
	/**
	 * These defaults are what the getters return until a non-empty value is set.
	 */
	private String website2 = "http://www.error.com";
	private String imageUrl2 = "http://www.error.com";
	private String audioUrl2 = "error";
	private String localPath = "error";
	private String sourceName2 = "error";
	private String downloadPath = "error";
	private String localUrl = "error";
	private String thumbnailUrl2 = "error";
	private String checksum = "error";
	
	
}
