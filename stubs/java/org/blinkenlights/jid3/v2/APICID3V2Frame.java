// Stand-in for JID3's org.blinkenlights.jid3.v2.APICID3V2Frame: an attached picture frame.
package org.blinkenlights.jid3.v2;

public class APICID3V2Frame {
    private final String mimeType;
    private final PictureType pictureType;
    private final String description;
    private final byte[] pictureData;

    public APICID3V2Frame(String mimeType, PictureType pictureType, String description, byte[] pictureData) {
        this.mimeType = mimeType;
        this.pictureType = pictureType;
        this.description = description;
        this.pictureData = pictureData;
    }

    public String getMimeType() {
        return mimeType;
    }

    public PictureType getPictureType() {
        return pictureType;
    }

    public String getDescription() {
        return description;
    }

    public byte[] getPictureData() {
        return pictureData;
    }

    /**
     * The ID3v2 picture type byte.
     */
    public static class PictureType {
        /**
         * Only Artist is defined in this stub, while JID3's PictureType offers every ID3v2 picture
         * type, such as the front cover.
         */
        public static final PictureType Artist = new PictureType((byte) 0x08);

        private final byte value;

        private PictureType(byte value) {
            this.value = value;
        }

        public byte getValue() {
            return value;
        }
    }
}
