/*
 * A playlist entry that can be passed between components as a Parcelable and is compared by name
 * alone.
 */
package com.mad.tihh.mixtapes.playlists;

import android.os.Parcel;
import android.os.Parcelable;

public class PlaylistsFeed implements Parcelable {

    private long lastModified;

    public String name;
    private String translatedName;
    public String image;
    public int count = 0;

    public PlaylistsFeed() {
        super();
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or reordering a field
     * must change both, or values land in the wrong fields.
     */
    public PlaylistsFeed(final Parcel in) {
        lastModified = in.readLong();
        name = in.readString();
        translatedName = in.readString();
        image = in.readString();
        count = in.readInt();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        dest.writeLong(lastModified);
        dest.writeString(name);
        dest.writeString(translatedName);
        dest.writeString(image);
        dest.writeInt(count);
    }

    public static final Creator<PlaylistsFeed> CREATOR = new Creator<PlaylistsFeed>() {
        @Override
        public PlaylistsFeed createFromParcel(final Parcel in) {
            return new PlaylistsFeed(in);
        }

        @Override
        public PlaylistsFeed[] newArray(final int size) {
            return new PlaylistsFeed[size];
        }
    };

    /**
     * Equality and hashCode both use only name and handle null. Two feeds with the same name but a
     * different count or image are therefore equal, and collapse into one entry in a HashSet.
     */
    @Override
    public boolean equals(final Object o) {
        if (!(o instanceof PlaylistsFeed)) {
            return false;
        }

        final PlaylistsFeed playlist2 = (PlaylistsFeed) o;
        return name == null ? playlist2.name == null : name.equals(playlist2.name);

    }

    @Override
    public int hashCode() {
        return name == null ? 0 : name.hashCode();
    }
}
