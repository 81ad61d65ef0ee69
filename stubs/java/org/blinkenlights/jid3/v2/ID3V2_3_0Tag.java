// Stand-in for JID3's org.blinkenlights.jid3.v2.ID3V2_3_0Tag: an ID3v2.3 tag (mp3agic's ID3v23Tag)
// with the setters the app calls.
package org.blinkenlights.jid3.v2;

import com.mpatric.mp3agic.ID3v2;
import com.mpatric.mp3agic.ID3v23Tag;

public class ID3V2_3_0Tag extends ID3V2Tag {
    public ID3V2_3_0Tag() {
        super(new ID3v23Tag());
    }

    public ID3V2_3_0Tag(ID3v2 tag) {
        super(tag);
    }

    public void setAlbum(String album) {
        tag.setAlbum(album);
    }

    public void setArtist(String artist) {
        tag.setArtist(artist);
    }

    public void setTitle(String title) {
        tag.setTitle(title);
    }

    public void setComment(String comment) {
        tag.setComment(comment);
    }

    public void setGenre(String genre) {
        tag.setGenreDescription(genre);
    }

    public void setYear(int year) {
        tag.setYear(String.valueOf(year));
    }

    public void setTrackNumber(int trackNumber) {
        tag.setTrack(String.valueOf(trackNumber));
    }

    public void setTPE2TextInformationFrame(TPE2TextInformationID3V2Frame frame) {
        tag.setAlbumArtist(frame.getBand());
    }

    /**
     * mp3agic's setAlbumImage replaces the tag's picture, so a second call overwrites the first,
     * while JID3 adds another APIC frame.
     */
    public void addAPICFrame(APICID3V2Frame frame) {
        tag.setAlbumImage(frame.getPictureData(), frame.getMimeType(), frame.getPictureType().getValue(),
                frame.getDescription());
    }
}
