/*
 * Stand-in sites: the media files the stand-in serves, made in code: a short silent MP3 (an ID3v2.3 tag naming
 * the track, then about one second of silent MPEG-1 Layer III frames) and solid-colour JPEG cover images.
 */
package stubs.sites;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

final class Media {

    /** 128 kbit/s, 44.1 kHz, mono, no CRC: 417 bytes a frame; zeroed side info and main data decode as silence. */
    private static final int FRAME = 417;

    private static final int FRAMES = 38;

    static byte[] mp3(String title, String artist, String album, int trackNumber) {
        ByteArrayOutputStream tags = new ByteArrayOutputStream();
        textFrame(tags, "TIT2", title);
        textFrame(tags, "TPE1", artist);
        textFrame(tags, "TALB", album);
        textFrame(tags, "TRCK", String.valueOf(trackNumber));
        int size = tags.size();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes(new byte[] {'I', 'D', '3', 3, 0, 0,
                (byte) (size >> 21 & 0x7f), (byte) (size >> 14 & 0x7f), (byte) (size >> 7 & 0x7f), (byte) (size & 0x7f)});
        out.writeBytes(tags.toByteArray());
        byte[] frame = new byte[FRAME];
        frame[0] = (byte) 0xFF;
        frame[1] = (byte) 0xFB;
        frame[2] = (byte) 0x90;
        frame[3] = (byte) 0xC4;
        for (int i = 0; i < FRAMES; i++) {
            out.writeBytes(frame);
        }
        return out.toByteArray();
    }

    private static void textFrame(ByteArrayOutputStream out, String id, String text) {
        byte[] value = text.getBytes(StandardCharsets.ISO_8859_1);
        int size = value.length + 1;
        out.writeBytes(id.getBytes(StandardCharsets.ISO_8859_1));
        out.writeBytes(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size, 0, 0, 0});
        out.writeBytes(value);
    }

    /** A square JPEG in one colour picked from the seed. */
    static byte[] jpeg(String seed, int side) {
        BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB((seed.hashCode() & 0xff) / 255f, 0.55f, 0.75f);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
