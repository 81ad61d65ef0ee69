// Stand-in for JID3's org.blinkenlights.jid3.MP3File (see MediaFile).
package org.blinkenlights.jid3;

import java.io.File;

public class MP3File extends MediaFile {
    public MP3File(File file) {
        super(file);
    }
}
