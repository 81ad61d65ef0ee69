// Stand-in for JID3's org.blinkenlights.jid3.MediaFile (JID3 is served by no registry): the members
// the app calls, with the ID3v2 reading and writing done by mp3agic.
package org.blinkenlights.jid3;

import com.mpatric.mp3agic.Mp3File;

import org.blinkenlights.jid3.v2.ID3V2Tag;
import org.blinkenlights.jid3.v2.ID3V2_3_0Tag;

import java.io.File;

public abstract class MediaFile {
    private final File file;
    private ID3V2Tag tag;

    protected MediaFile(File file) {
        this.file = file;
    }

    /**
     * The tag set with setID3Tag, else the one read from the file; null when the file has none.
     */
    public ID3V2Tag getID3V2Tag() {
        if (tag == null) {
            Mp3File mp3File = open();
            if (mp3File.hasId3v2Tag()) {
                tag = new ID3V2_3_0Tag(mp3File.getId3v2Tag());
            }
        }
        return tag;
    }

    public void setID3Tag(ID3V2Tag tag) {
        this.tag = tag;
    }

    /**
     * Writes the tag set with setID3Tag into the file, in place of the one it had.
     */
    public void sync() {
        if (tag == null) {
            return;
        }
        Mp3File mp3File = open();
        mp3File.setId3v2Tag(tag.getTag());
        File temp = new File(file.getPath() + ".tmp");
        try {
            mp3File.save(temp.getPath());
        } catch (Exception e) {
            temp.delete();
            throw new IllegalStateException(e);
        }
        if (!temp.renameTo(file)) {
            temp.delete();
            throw new IllegalStateException("cannot replace " + file);
        }
    }

    private Mp3File open() {
        try {
            return new Mp3File(file);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
