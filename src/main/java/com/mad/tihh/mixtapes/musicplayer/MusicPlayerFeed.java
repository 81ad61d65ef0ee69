/*
 * A mutable record for one track or mixtape that is passed between components as a Parcelable.
 * Most setters ignore null or empty input, so the field keeps its default value. Some setters
 * transform their input or write to a second field. setTitle strips markers and sets the hot
 * level, setDj maps "nodj", setWebsite also fills the thumbnail URL and setImageUrl also fills the
 * artist name. The parcel constructor and writeToParcel must handle the same fields in the same
 * order and with the same types; date, favorite and comment are not parceled. Equality and hash
 * code depend only on the title.
 */
package com.mad.tihh.mixtapes.musicplayer;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;

import java.util.Date;

public class MusicPlayerFeed implements Parcelable {
	
	
	// ** Constructor **//
	public MusicPlayerFeed() {
		
	}
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them, so adding a field means
	 * changing both methods at the same position.
	 */
	public MusicPlayerFeed(Parcel src) {
		id = src.readLong();
		title = src.readString();
		description = src.readString();
		genre = src.readString();
		website = src.readString();
		facebookUrl = src.readString();
		imageUrl = src.readString();
		downloadUrl = src.readString();
		audioUrl = src.readString();
		streamUrl = src.readString();
		sourceName = src.readString();
		uploader = src.readString();
		license = src.readString();
		thumbnailUrl = src.readString();
		subtitle = src.readString();
		artistName = src.readString();
		kind = src.readString();
		dj = src.readString();
		placeholder = src.readString();
		album = src.readString();
		artist = src.readString();
		lyrics = src.readString();
		tags = src.readString();
		type = src.readString();
		progressText = src.readString();
		playCount = src.readLong();
		status = src.readString();
		source = src.readString();
		timestamp = src.readLong();
		lastPlayed = src.readLong();
		mediaUrl = src.readString();
		// The one float in the sequence, read between a string and a string, matching writeFloat
		// in writeToParcel.
		rating = src.readFloat(); 
		extra = src.readString();
		hotLevel = src.readInt();
		index = src.readInt();
		likes = src.readInt();
		downloads = src.readInt();
	}
	
	public Date getDate() {
		// date is not parceled, so this returns null on an object rebuilt from a Parcel.
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public String getAlbum() {
		return album;
	}
	
	public void setAlbum(String album) {
		this.album = album;
	}
	
	public String getArtist() {
		return artist;
	}
	
	public void setArtist(String artist) {
		this.artist = artist;
	}
	
	public void setId(long id) {
		this.id = id;
	}
	
	public void setFavorite(boolean isFavorite) {
		this.favorite = isFavorite;
	}
	
	public int getLikes() {
		return likes;
	}
	
	public void setLikes(int likes) {
		this.likes = likes;
	}
	
	public String getType() {
		return type;
	}
	
	public void setType(String type) {
		// Null or empty input keeps the default "mixtape".
		if(type != null && !TextUtils.isEmpty(type))
			this.type = type;
	}


	public int getDownloads() {
		return downloads;
	}
	
	public void setDownloads(int downloads) {
		this.downloads = downloads;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void setTitle(String title) {
		if(title != null && !TextUtils.isEmpty(title)) {
			// Only the first matching branch applies. "- VERY HOTTTTT" does not contain "-
			// HOTTTTT", so the two markers never collide. For example, "Cold Nights - HOTTTTT"
			// becomes "Cold Nights " with hotLevel 1, keeping the trailing space.
			if(title.contains("- HOTTTTT")) {
				title = title.replace("- HOTTTTT", "");
				setHotLevel(1);
			}
			else if(title.contains("- VERY HOTTTTT")) {
				title = title.replace("- VERY HOTTTTT", "");
				setHotLevel(2);
			}
			else if(title.contains("Listen to "))
				title = title.replace("Listen to ", "");
			this.title = title.replace(" [Tags]", "");
		}
	}
	
	public void setHotLevel(int hotLevel) {
		this.hotLevel = hotLevel;
	}
	
	public String getDj() {
		return dj;
	}
	
	public void setDj(String dj) {
		if(dj != null && !TextUtils.isEmpty(dj)) {
			// Case-insensitive, so "NoDJ" and "NODJ" both become "N/A".
			if(dj.equalsIgnoreCase("nodj"))
				this.dj = "N/A";
			else
				this.dj = dj;
		}
	}
	
	public String getWebsite() {
		return website; 
	}
	
	public void setFacebookUrl(String facebookUrl) {
		if(facebookUrl != null && !TextUtils.isEmpty(facebookUrl))
			this.facebookUrl = facebookUrl;
	}
	
	public String getFacebookUrl() {
		return facebookUrl;
	}

	public void setWebsite(String website) {
		if(website != null && !TextUtils.isEmpty(website)) {
			this.website = website;
			// Also overwrites thumbnailUrl with the same value; the override in
			// DownloadedMixtapesFeed does not do this.
			setThumbnailUrl(website);
		}
	}
	
	 // hacky
	public String getImageUrl() {
		// Callers never get null: a null field is replaced by "none" and stays that way.
		if(imageUrl == null)
			imageUrl = "none";
		return imageUrl;
	}
	
	public void setImageUrl(String imageUrl) {
		if(imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			this.imageUrl = imageUrl;
			// The same URL is also copied into artistName, replacing any earlier artist name.
			setArtistName(imageUrl);
		}
	}
	
	public String getLyrics() {
		if(lyrics == null)
			lyrics = "";
		return lyrics;
	}
	
	public void setLyrics(String lyrics) {
		if(lyrics != null && !TextUtils.isEmpty(lyrics))
			this.lyrics = lyrics;
	}
	
	public String getTags() {
		return tags;
	}
	
	public void setTags(String tags) {
		// Unlike most setters, this accepts null and empty values.
		this.tags = tags;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		if(description != null && !TextUtils.isEmpty(description))
			this.description = description;
	}
	
	public String getAudioUrl() {
		return audioUrl;
	}
	
	public void setAudioUrl(String audioUrl) {
		if(audioUrl != null && !TextUtils.isEmpty(audioUrl))
			this.audioUrl = audioUrl;
	}

	public void setSourceName(String sourceName) {
		if(sourceName != null && !TextUtils.isEmpty(sourceName))
			this.sourceName = sourceName;
	}
	
	public String getDuration() {
		// The duration is stored in progressText, which defaults to "--/--" until a non-empty
		// value is set.
		return progressText;
	}
	
	public void setDuration(String duration) {
		if(duration != null && !TextUtils.isEmpty(duration))
			this.progressText = duration;
	}
	
	public void setThumbnailUrl(String thumbnailUrl) {
		if(thumbnailUrl != null && !TextUtils.isEmpty(thumbnailUrl))
			this.thumbnailUrl = thumbnailUrl;
	}
	
	public String getSubtitle() {
		return subtitle;
	}
	
	public void setSubtitle(String subtitle) {
		
		if(subtitle != null && !TextUtils.isEmpty(subtitle)) {
			this.subtitle = subtitle;
		}
	}
	
	public String getArtistName() {
		return artistName;
	}
	
	public void setArtistName(String artistName) {
		
		if(artistName != null && !TextUtils.isEmpty(artistName)) {
			this.artistName = artistName;
		}
	}
	
	public void setStatus(String status) {
		this.status = status;
	}
	
	public long getPlayCount() {
		return playCount;
	}
	
	public void setPlayCount(long playCount) {
		this.playCount = playCount;
	}
	
	public String getTimestampText() {
		// -1 is the default and means no timestamp was set. Otherwise the result is a phrase
		// relative to now, such as one for a time an hour ago.
		if(timestamp == -1)
			return "--/--";
		return (String) DateUtils.getRelativeTimeSpanString(timestamp, System.currentTimeMillis(), 0, DateUtils.FORMAT_ABBREV_ALL);
	}
	
	public void setLastPlayed(long lastPlayed) {
		this.lastPlayed = lastPlayed;
	}
	
	public long getTimestamp() {
		return timestamp;
	}
	
	public String getMediaUrl() {
		return mediaUrl;
	}
	
	public void setMediaUrl(String mediaUrl) {
		this.mediaUrl = mediaUrl;
	}
	
	public float getRating() {
		return rating;
	}
	
	public void setRating(float rating) {
		this.rating = rating;
	}
	
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
	
	public String getSource() {
		return source;
	}
	
	public void setSource(String source) {
		this.source = source;
	}
	
	public boolean equals(Object v) {
        boolean retVal = false;
        // Any object that is not a MusicPlayerFeed, including null, is unequal.
        if (v instanceof MusicPlayerFeed){
        	MusicPlayerFeed ptr = (MusicPlayerFeed) v;
            // Compares this object's title field with the other's getTitle(), which a subclass may
            // override. Two feeds with the same title but different URLs are equal.
            retVal = (this.title.equals(ptr.getTitle()));
        }
        return retVal;
    }
	    
	public int hashCode() {
		int hashcode = 0;
		// Hashes the same title field that equals compares, and uses 0 when the title is null.
		hashcode = title == null? 0:title.hashCode();
        return hashcode;
    }

	@Override
	public int describeContents() {
		// No file descriptors are written, so the flags are 0.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Write order is the contract with the Parcel constructor: one long, 24 strings, three
		// more longs and strings interleaved, then a float, a string and four ints.
		dest.writeLong(id);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(genre);
		dest.writeString(website);
		dest.writeString(facebookUrl);
		dest.writeString(imageUrl);
		dest.writeString(downloadUrl);
		dest.writeString(audioUrl);
		dest.writeString(streamUrl);
		dest.writeString(sourceName);
		dest.writeString(uploader);
		dest.writeString(license);
		dest.writeString(thumbnailUrl);
		dest.writeString(subtitle);
		dest.writeString(artistName);
		dest.writeString(kind);
		dest.writeString(dj);
		dest.writeString(placeholder);
		dest.writeString(album);
		dest.writeString(artist);
		dest.writeString(lyrics);
		dest.writeString(tags);
		dest.writeString(type);
		dest.writeString(progressText);
		dest.writeLong(playCount);
		dest.writeString(status);
		dest.writeString(source);
		dest.writeLong(timestamp);
		dest.writeLong(lastPlayed);
		dest.writeString(mediaUrl);
		dest.writeFloat(rating);
		dest.writeString(extra);
		dest.writeInt(hotLevel);
		dest.writeInt(index);
		dest.writeInt(likes);
		dest.writeInt(downloads);
	}
	
	 /**
	  * Parcelable requires this static CREATOR. Both interface methods delegate to the helpers
	  * below.
	  */
	 public static final Parcelable.Creator<MusicPlayerFeed> CREATOR = new Parcelable.Creator<MusicPlayerFeed>() {

		 public MusicPlayerFeed createFromParcel(Parcel parcel){
	           return createFeed(parcel);
	       }

	       public MusicPlayerFeed[]newArray(int size){
	           return createFeedArray(size);
	       }

	       public MusicPlayerFeed    createFeed(Parcel parcel){
	           return new MusicPlayerFeed(parcel);
	       }

	       public MusicPlayerFeed[]createFeedArray (int size){
	           return new MusicPlayerFeed[size];
	       }
    };
    
	
	
    
    
	//** Variables **//
	private Date date;
	private long id;
	/**
	 * Default shown until setTitle receives a non-empty value.
	 */
	private String title = "This is Hip Hop";
	private String description = "";
	private String genre = "";
	private String website = "http://www.error.com";
	private String facebookUrl = "https://www.facebook.com/ExampleMusicPage";
	private String imageUrl = "http://www.error.com";
	private String downloadUrl = "http://www.error.com";
	private String audioUrl;
	private String streamUrl = "error";
	private String sourceName = "error";
	private String uploader = "error";
	private String license = "error";
	private String thumbnailUrl = "http://www.error.com";
	private String subtitle = "This is Hip Hop";
	private String artistName = "error";
	private String kind = "artist";
	private String dj = "";
	private String placeholder = "...";
	private String album = "error";
	private String artist = "error";
	private String lyrics = "";
	private String tags = "";
	private String type = "mixtape";
	private String progressText = "--/--";
	private long playCount = 0;
	private String status = "failed";
	/**
	 * -1 in timestamp and lastPlayed means the value has not been set; getTimestampText checks for
	 * it.
	 */
	private long timestamp = -1;
	private long lastPlayed = -1;
	private String mediaUrl = "";
	private float rating = 0.00001f;
	private String extra = "";
	private String source = "";
	private int hotLevel = 0;
	private int index;
	private int likes = 0;
	private int downloads = 0;
	/**
	 * favorite, comment and date are not written to the Parcel, so they are lost when the object
	 * crosses a Parcel.
	 */
	private boolean favorite = false;
	private String comment = "";


}
