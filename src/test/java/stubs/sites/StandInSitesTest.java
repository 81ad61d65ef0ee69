package stubs.sites;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.junit.BeforeClass;
import org.junit.Test;

/** The stand-in answers under the real host names, over http and https. */
public class StandInSitesTest {

    @BeforeClass
    public static void startSites() throws Exception {
        StandInSites.start();
    }

    @Test
    public void listPagePagesTheSiteCatalogue() throws Exception {
        Document first = Jsoup.connect("http://mobile.livemixtapes.com/main.php?l=2&sort=oldest&p=0")
                .followRedirects(false).get();
        assertEquals(2, first.select(".mt_cont").size());
        assertEquals("Kairo Banks - Early Hours", first.select(".mt_cont .mt_title a").first().text());
        Document last = Jsoup.connect("http://mobile.livemixtapes.com/main.php?l=2&sort=oldest&p=2").get();
        assertEquals(1, last.select(".mt_cont").size());
    }

    @Test
    public void apiSearchFiltersByQueryOverHttps() throws Exception {
        URLConnection c = new URL("https://api.livemixtapes.com/v2.0/api/search?query=kairo&page=0").openConnection();
        assertTrue(c.getContentType().startsWith("application/json"));
        try (InputStreamReader in = new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8)) {
            JsonObject json = JsonParser.parseReader(in).getAsJsonObject();
            assertEquals(2, json.getAsJsonArray("artist_results").size());
            assertEquals(0, json.getAsJsonArray("dj_results").size());
        }
    }

    @Test
    public void trackDownloadIsAnMp3() throws Exception {
        URLConnection c = new URL("http://mobile.livemixtapes.com/download/1011").openConnection();
        assertEquals("audio/mpeg", c.getContentType());
        try (InputStream in = c.getInputStream()) {
            byte[] mp3 = in.readAllBytes();
            assertEquals("ID3", new String(mp3, 0, 3, StandardCharsets.ISO_8859_1));
            int frame = 10 + ((mp3[6] << 21) | (mp3[7] << 14) | (mp3[8] << 7) | mp3[9]);
            assertEquals(0xFFFB, ((mp3[frame] & 0xFF) << 8) | (mp3[frame + 1] & 0xFF));
        }
    }
}
