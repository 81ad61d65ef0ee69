// Stand-in for JID3's org.blinkenlights.jid3.v2.TPE2TextInformationID3V2Frame: the TPE2 (band,
// album artist) frame.
package org.blinkenlights.jid3.v2;

public class TPE2TextInformationID3V2Frame {
    private final String band;

    public TPE2TextInformationID3V2Frame(String band) {
        this.band = band;
    }

    public String getBand() {
        return band;
    }
}
