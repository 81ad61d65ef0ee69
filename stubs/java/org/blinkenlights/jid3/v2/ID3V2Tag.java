// Stand-in for JID3's org.blinkenlights.jid3.v2.ID3V2Tag: the getters the app calls, over an
// mp3agic tag.
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v2;

public abstract class ID3V2Tag {
    final ID3v2 tag;

    ID3V2Tag(ID3v2 tag) {
        this.tag = tag;
    }

    public ID3v2 getTag() {
        return tag;
    }

    public String getArtist() {
        return tag.getArtist();
    }

    public String getTitle() {
        return tag.getTitle();
    }

    public String getComment() {
        return tag.getComment();
    }

    public String getGenre() {
        return tag.getGenreDescription();
    }

    /**
     * The year as a number; 0 when the tag has none.
     */
    public int getYear() {
        return leadingNumber(tag.getYear());
    }

    /**
     * The track number, "3/12" giving 3; 0 when the tag has none.
     */
    public int getTrackNumber() {
        return leadingNumber(tag.getTrack());
    }

    private static int leadingNumber(String text) {
        if (text == null) {
            return 0;
        }
        String digits = text.trim().replaceFirst("^(\\d*).*$", "$1");
        return digits.isEmpty() ? 0 : Integer.parseInt(digits);
    }
}
