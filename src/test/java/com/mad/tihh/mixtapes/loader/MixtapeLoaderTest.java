/*
 * Builds a downloads folder holding one tape and one empty folder, then runs
 * MixtapeLoader.loadMixtapes. It checks that empty folders are deleted, that a cover image moves
 * into an artwork subfolder, and that the tape becomes a feed entry. Runs under a plain
 * Application rather than the app's own.
 */
package com.mad.tihh.mixtapes.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MixtapeLoaderTest {

    @Test
    public void listsDownloadedMixtapeFoldersAndDeletesEmptyOnes() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The same Download/Mixtapes root under the files directory that the feed tests use.
        File root = new File(context.getFilesDir(), "Download/Mixtapes");
        // "DJ X - Tape 2" splits at " - " into artist "DJ X" and title "Tape 2".
        File tape = new File(root, "DJ X - Tape 2");
        File empty = new File(root, "Empty");
        assertTrue(tape.mkdirs() && empty.mkdirs());
        assertTrue(new File(tape, "01.mp3").createNewFile() && new File(tape, "02.mp3").createNewFile());
        // A jpg beside the tracks, expected to end up in artwork/.
        assertTrue(new File(tape, "Cover.jpg").createNewFile());

        // The loader takes the context through a WeakReference.
        ArrayList<MusicPlayerFeed> feeds = new MixtapeLoader(new WeakReference<>(context)).loadMixtapes();

        assertFalse(empty.exists());
        assertTrue(new File(tape, "artwork/Cover.jpg").exists());
        MusicPlayerFeed feed = null;
        // The entry is found by title, so the test does not rely on the order of the result.
        for (MusicPlayerFeed f : feeds) {
            if ("Tape 2".equals(f.getTitle())) feed = f;
        }
        assertEquals("DJ X", feed.getArtist());
        // Only the two mp3 files are counted; the cover image is not.
        assertEquals(2, feed.getTrackCount());
        assertEquals("mixtape_downloads", feed.getType());
        assertEquals(tape.getAbsolutePath(), feed.getLink());
    }
}
