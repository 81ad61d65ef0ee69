/*
 * Holds the data of one feed entry, which can nest a listing of further entries of the same type,
 * and makes it Parcelable. writeToParcel and the Parcel constructor must write and read the same
 * fields in the same order, and CREATOR ties the two together; CREATOR is also used to rebuild the
 * nested listing. Several fields are never parceled, so they return to their defaults after a
 * round trip. equals and hashCode compare entries by title and artist with punctuation stripped,
 * so near-duplicate entries count as one in collections.
 */
package com.mad.tihh.mixtapes.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;

public class MusicPlayerFeed implements android.os.Parcelable {
    private long id;
    /**
     * Most string fields start with a placeholder rather than null, so their getters return text
     * until a setter or the Parcel constructor replaces it; description, the two lists and
     * upcoming start as null.
     */
    private String title = "Mixtape Central";
    private String artist = "";
    private String featuredArtist = "";
    private String link = "http://www.error.com";
    private String shareLink = "https://www.social.example/mixtapepage";
    private String image = "http://www.error.com";
    private String largeImage = "http://www.error.com";
    private String description;
    private String category = "error";
    private String pubDate = "error";
    private String releaseDate = "--/--";
    private String summary = "error";
    private String audio = "http://www.error.com";
    private String albumTitle = "Mixtape Central";
    private String albumArtist = "";
    private String dj = "";
    private String location = "error";
    private String nameOfPlaylist = "error";
    private String smallImage = "";
    private String type = "mixtape";
    private String mixtapeLink = "";
    private String trackNumberAndTitle = "";
    private int trackNumber = 0;
    /**
     * Starts at -1, unlike the other int counters, which start at 0; writeToParcel carries it
     * across unchanged.
     */
    private int trackCount = -1;
    private int year = 0;
    /**
     * Not written by writeToParcel, so an entry rebuilt from a Parcel reads false here whatever
     * the sender held.
     */
    private boolean isExclusive = false;
    /**
     * Separate from mNew below: getIsNew and setIsNew use this field, and it is parceled, while
     * getNew and setNew use mNew, which is not.
     */
    private boolean isNew = false;
    private boolean hasTracks = false;
    /**
     * Like upcoming, trackSearchTotalCount, calendarEnabled, mNew, timeStamp, featured and
     * playlistImage, this field is not parceled, so after a round trip it holds its initializer or
     * Java default.
     */
    private ArrayList<String> trackSearchResult;
    /**
     * Child entries of the same type. They are parceled recursively through writeTypedList, so
     * each child's own writeToParcel runs, and a null list comes back as null.
     */
    private ArrayList<MusicPlayerFeed> trackListing;
    private Date upcoming;
    private int trackSearchTotalCount;
    private boolean calendarEnabled;
    private boolean mNew;
    private long timeStamp = 0;
    private String lmMixtapeId = "";
    private String m3u8Url = "";
    private String featured = "0";
    private String source = "";
    private long searchResultsSortOrder;
    private boolean isOnSdcard;
    private boolean quickplay = false;
    private boolean quickdownload = false;
    private int streamingKeyExpirationTimestamp;

    private String playlistImage = "";

    @Override
	public int describeContents() {
	    // 0 means the flattened form contains no file descriptors.
	    return 0;
	}
	
	@Override
	public void writeToParcel(Parcel dest, int flags) {
        // Field order here is the wire format. The Parcel constructor reads in exactly this order,
        // so adding, removing or reordering a field needs the same change there, or every later
        // read picks up the wrong value. For example, releaseDate is written after type rather
        // than where it is declared, and it is read back at that same point.
        dest.writeLong(id);
        dest.writeString(title);
        dest.writeString(artist);
        dest.writeString(featuredArtist);
        dest.writeString(link);
        dest.writeString(shareLink);
        dest.writeString(image);
        dest.writeString(largeImage);
        dest.writeString(description);
        dest.writeString(category);
        dest.writeString(pubDate);
        dest.writeString(summary);
        dest.writeString(audio);
        dest.writeString(albumTitle);
        dest.writeString(albumArtist);
        dest.writeString(dj);
        dest.writeString(location);
        dest.writeString(nameOfPlaylist);
        dest.writeString(smallImage);
        dest.writeString(type);
        dest.writeString(releaseDate);
        dest.writeString(mixtapeLink);
        dest.writeString(trackNumberAndTitle);
        dest.writeInt(trackNumber);
        dest.writeInt(trackCount);
        dest.writeInt(year);
        // Booleans go out as one byte each, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isNew ? 1 : 0));
        dest.writeByte((byte) (hasTracks ? 1 : 0));
        // A null list is written as a count of -1, which createTypedArrayList turns back into
        // null; otherwise the size comes first, then each element through its own writeToParcel.
        dest.writeTypedList(trackListing);
        dest.writeString(lmMixtapeId);
        dest.writeString(m3u8Url);
        dest.writeByte((byte) (quickplay ? 1 : 0));
        dest.writeByte((byte) (quickdownload ? 1 : 0));
        dest.writeString(source);
        dest.writeLong(searchResultsSortOrder);
        dest.writeByte((byte) (isOnSdcard ? 1 : 0));
        dest.writeInt(streamingKeyExpirationTimestamp);

	}
	
	/**
	 * Used by the framework to rebuild entries from a Parcel, and by the Parcel constructor itself
	 * to rebuild each entry of trackListing.
	 */
	public static final Parcelable.Creator<MusicPlayerFeed> CREATOR = new Parcelable.Creator<MusicPlayerFeed>() {
        public MusicPlayerFeed createFromParcel(Parcel in) {
            return new MusicPlayerFeed(in);
        }

        public MusicPlayerFeed[] newArray(int size) {
            return new MusicPlayerFeed[size];
        }
    };

    /**
     * Leaves every field at its declared default.
     */
    public MusicPlayerFeed() {

    }
	
	/**
	 * Mirrors writeToParcel step for step, so a Parcel written with any other field order yields
	 * shuffled values.
	 */
	public MusicPlayerFeed(Parcel in) {
        id = in.readLong();
        title = in.readString();
        artist = in.readString();
        featuredArtist = in.readString();
        link = in.readString();
        shareLink = in.readString();
        image = in.readString();
        largeImage = in.readString();
        description = in.readString();
        category = in.readString();
        pubDate = in.readString();
        summary = in.readString();
        audio = in.readString();
        albumTitle = in.readString();
        albumArtist = in.readString();
        dj = in.readString();
        location = in.readString();
        nameOfPlaylist = in.readString();
        smallImage = in.readString();
        type = in.readString();
        releaseDate = in.readString();
        mixtapeLink = in.readString();
        trackNumberAndTitle = in.readString();
        trackNumber = in.readInt();
        trackCount = in.readInt();
        year = in.readInt();
        isNew = (in.readByte() != 0);
        hasTracks = (in.readByte() != 0);
        // Recursive: each nested entry is built through CREATOR, which calls this constructor
        // again.
        trackListing = in.createTypedArrayList(CREATOR);
        lmMixtapeId = in.readString();
        m3u8Url = in.readString();
        quickplay = (in.readByte() != 0);
        quickdownload = (in.readByte() != 0);
        source = in.readString();
        searchResultsSortOrder = in.readLong();
        isOnSdcard = (in.readByte() != 0);
        streamingKeyExpirationTimestamp = in.readInt();
	}

	public String getAlbumArtist() {
		return albumArtist;
	}

	public void setAlbumArtist(String albumArtist) {
		this.albumArtist = albumArtist;
	}

	public Date getUpcoming() {
		return upcoming;
	}

	public void setUpcoming(Date upcoming) {
		this.upcoming = upcoming;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
    	this.location = location;
	}
	
	public String getNameOfPlaylist() {
		return nameOfPlaylist;
	}

	public void setNameOfPlaylist(String nameOfPlaylist) {
    	this.nameOfPlaylist = nameOfPlaylist;
	}
	
	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
	
	public boolean getExclusive() {
		return isExclusive;
	}

	public void setExclusive(boolean isExclusive) {
		this.isExclusive = isExclusive;
	}
	
	public boolean getIsNew() {
		return isNew;
	}

	public void setIsNew(boolean isNew) {
		this.isNew = isNew;
	}
	
	public boolean hasTracks() {
		return hasTracks;
	}

	public void setHasTracks(boolean hasTracks) {
		this.hasTracks = hasTracks;
	}
	
	/**
	 * Backed by trackNumber, which travels in the Parcel.
	 */
	public int getTrackPosition() {
		return trackNumber;
	}

	public void setTrackPosition(int trackNumber) {
		this.trackNumber = trackNumber;
	}
	
	public int getTrackCount() {
		return trackCount;
	}

	public void setTrackCount(int trackCount) {
		this.trackCount= trackCount;
	}
	
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type= type;
	}
	
	public int getYear() {
		return year;
	}

	public void setYear(int year) {
		this.year = year;
	}
	
	public long getSearchResultsSortOrder() {
		return searchResultsSortOrder;
	}

	public void setSearchResultsSortOrder(long searchResultsSortOrder) {
		this.searchResultsSortOrder = searchResultsSortOrder;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public String getLmMixtapeId() {
		return lmMixtapeId;
	}

	public void setLmMixtapeId(String lmMixtapeId) {
		this.lmMixtapeId = lmMixtapeId;
	}
	
	public String getM3u8Url() {
		return m3u8Url;
	}

	public void setM3u8Url(String m3u8Url) {
		this.m3u8Url = m3u8Url;
	}
	
	public String getDj() {
		return dj;
	}

	public void setDj(String dj) {
        // Empty values are ignored; the "nodj" placeholder is shown as "Various Artists"
        if (dj != null && !TextUtils.isEmpty(dj)) {
            // equalsIgnoreCase makes "NoDj" and "NODJ" map the same way. A null dj skips both
            // branches, so this.dj keeps its previous value, which is "" on a fresh entry.
            if (dj.equalsIgnoreCase("nodj")) {
                this.dj = "Various Artists";
            } else {
                this.dj = dj;
            }
        }
	}

    public String getLink() {
        return link;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
	
    public String getSmallImage() {
        return smallImage;
    }

    public void setSmallImage(String smallImage) {
        this.smallImage = smallImage;
    }
	
	public String getArtist() {
		return artist;
	}

	public void setArtist(String artist) {
		this.artist = artist;
	}

    public String getLargeImage() {
        return largeImage;
    }

    public void setLargeImage(String largeImage) {
        this.largeImage = largeImage;
    }

	public String getFeaturedArtist() {
		return featuredArtist;
	}

	public void setFeaturedArtist(String featuredArtist) {
		this.featuredArtist = featuredArtist;
	}

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

    public String getPubDate() {
        return pubDate;
    }

    public void setPubDate(String pubDate) {
        this.pubDate = pubDate;
    }
    
    public String getReleaseDate() {
		return releaseDate;
	}

	public void setReleaseDate(String releaseDate) {
		this.releaseDate = releaseDate;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getAudio() {
		return audio;
	}

	public void setAudio(String audio) {
		this.audio = audio;
	}
	
	public String getAlbumTitle() {
		return albumTitle;
	}

	public void setAlbumTitle(String albumTitle) {
		this.albumTitle = albumTitle;
	}
	
	public void setMixtapeLink(String mixtapeLink) {
		this.mixtapeLink = mixtapeLink;
	}

    public String getTrackNumberAndTitle() {
        return trackNumberAndTitle;
    }

    public void setTrackNumberAndTitle(String trackNumberAndTitle) {
        this.trackNumberAndTitle = trackNumberAndTitle;
    }

    public ArrayList<String> getTrackSearchResult() {
        return trackSearchResult;
    }

    public void setTrackSearchResult(ArrayList<String> trackSearchResult) {
        this.trackSearchResult = trackSearchResult;
    }

    public ArrayList<MusicPlayerFeed> getTrackListing() {
        return trackListing;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to that list show up
     * here.
     */
    public void setTrackListing(ArrayList<MusicPlayerFeed> trackListing) {
        this.trackListing = trackListing;
    }

    public int getTrackSearchTotalCount() {
        return trackSearchTotalCount;
    }

    public void setTrackSearchTotalCount(int trackSearchTotalCount) {
        this.trackSearchTotalCount = trackSearchTotalCount;
    }

    public boolean getCalendarEnabled() {
        return calendarEnabled;
    }

    public void setCalendarEnabled(boolean calendarEnabled) {
        this.calendarEnabled = calendarEnabled;
    }

    public boolean getNew() {
        return mNew;
    }

    public void setNew(boolean aNew) {
        this.mNew = aNew;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public boolean isQuickPlayEnabled() { return quickplay; }

    public void setQuickPlay(boolean quickPlay) { this.quickplay = quickPlay; }

    public boolean isQuickDownloadEnabled() { return quickdownload; }

    public void setQuickDownload(boolean quickDownload) { this.quickdownload = quickDownload; }

    /**
     * Returns featured as a string, "0" by default; the value is not parceled.
     */
    public String getIsFeatured() {
        return featured;
    }

    public void setFeatured(String featured) {
        this.featured = featured;
    }

    public String getContentSource() {
        return source;
    }

    public void setContentSource(String source) {
        this.source = source;
    }

    public void setPlaylistImage (String image) {
        this.playlistImage = image;
    }

    public String getPlaylistImage() {
        return playlistImage;
    }

    public boolean getIsOnSdcard() { return isOnSdcard; }
    public void setIsOnSdcard(boolean isOnSdcard) {this.isOnSdcard = isOnSdcard; }

    public int getStreamingKeyExpirationTimestamp() {return streamingKeyExpirationTimestamp; }
    public void setStreamingKeyExpirationTimestamp(int streamingKeyExpirationTimestamp) {this.streamingKeyExpirationTimestamp = streamingKeyExpirationTimestamp; }

    @Override
    public boolean equals(Object o) {
        boolean returnStatus = false;

        // isAssignableFrom also accepts subclasses, so a subclass instance can equal a plain one;
        // null or any other type gives false.
        if (o != null && MusicPlayerFeed.class.isAssignableFrom(o.getClass())) {
            final MusicPlayerFeed other = (MusicPlayerFeed)o;


            // Titles and artists are compared after deleting every character that is not an ASCII
            // letter, digit or space, and case still matters. Example: "Vol. 2!" and "Vol 2" both
            // become "Vol 2" and match, while "vol 2" does not. Two null titles match, but a null
            // and a non-null title do not; artists follow the same rule.
            if ((this.title == null ? other.title == null : other.title != null && this.title.replaceAll("[^A-Za-z0-9 ]", "").equals(other.title.replaceAll("[^A-Za-z0-9 ]", "")))
                    && (this.artist == null ? other.artist == null : other.artist != null && this.artist.replaceAll("[^A-Za-z0-9 ]", "").equals(other.artist.replaceAll("[^A-Za-z0-9 ]", "")))) {
                returnStatus = true;
            }
        }

        return returnStatus;
    }

    @Override
    public int hashCode () {
        // Uses only the stripped title, so any two entries that equals accepts share a hash.
        // Entries with the same title but different artists share a hash yet stay unequal.
        return this.title == null ? 0 : this.title.replaceAll("[^A-Za-z0-9 ]", "").hashCode();
    }
}
