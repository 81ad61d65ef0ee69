/*
 * Finds downloaded mixtapes by scanning a folder named after the app in up to four storage roots.
 * Each subfolder that directly holds .mp3 files becomes a titled MusicPlayerFeed. loadMixtapes
 * visits the roots in a fixed order (removable SD, external storage, public Downloads, internal
 * files dir), merges what scanFolder returns and sorts the result by title. Scanning also changes
 * the disk: it deletes empty subfolders, creates an artwork folder holding a .nomedia file, and
 * moves cover images into it.
 */
package com.mad.tihh.mixtapes.loader;

import android.content.Context;
import android.os.Environment;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.comparators.TitleComparator;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MixtapeLoader {

    /**
     * Held strongly for the loader's lifetime, even though it arrives wrapped in a weak reference.
     */
    private Context context;

    public MixtapeLoader(WeakReference<Context> weakReferenceContext){
        this.context = weakReferenceContext.get();
        // If the referent was already collected, context is null, the first context.getString
        // below throws inside the try, and loadMixtapes returns an empty list.
        weakReferenceContext.clear();
    }

    /**
     * scan path for downloads
     */
    public ArrayList<MusicPlayerFeed> loadMixtapes(){
        ArrayList<MusicPlayerFeed> cachedList;
        ArrayList<MusicPlayerFeed> downloadedFeed = new ArrayList<>();

        // any failure stops scanning the remaining folders
        try {
            //scan removable sd for mixtape downloads
            File downloadsFolder = new File(App.getRemovableSdPath() + File.separator + context.getString(R.string.app_name));
            // A root is scanned only if its folder exists.
            if(downloadsFolder.exists()){
                // Only this root passes true, so only feeds found on removable SD are flagged as
                // being on the SD card.
                cachedList = scanFolder(downloadsFolder, true);
                if(cachedList != null && cachedList.size() > 0){
                    downloadedFeed.addAll(cachedList);
                }
            }

            //scan external storage
            downloadsFolder = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.app_name));
            if(downloadsFolder.exists()){
                cachedList = scanFolder(downloadsFolder, false);
                if(cachedList.size() > 0){
                    downloadedFeed.addAll(cachedList);
                }
            }

            //scan public downloads folder
            downloadsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), context.getString(R.string.app_name));
            // Unlike the other roots, this path is built with the two-argument File constructor,
            // so no separator is concatenated by hand.
            if(downloadsFolder.exists()){
                cachedList = scanFolder(downloadsFolder, false);
                if(cachedList.size() > 0){
                    downloadedFeed.addAll(cachedList);
                }
            }

            //scan internal storage
            downloadsFolder = new File(context.getFilesDir() + File.separator + Environment.DIRECTORY_DOWNLOADS + File.separator + context.getString(R.string.app_name));
            // The internal root is the app's files dir, then the standard downloads directory
            // name, then the app name.
            if(downloadsFolder.exists()){
                cachedList = scanFolder(downloadsFolder, false);
                if(cachedList.size() > 0){
                    downloadedFeed.addAll(cachedList);
                }
            }
        } catch (Exception e){ }

        // Feeds added before an exception stay in the list, because downloadedFeed lives outside
        // the try. TitleComparator sorts by the title left after the " - " split, so "Artist -
        // Tape" sorts under "Tape".
        if(downloadedFeed.size() > 0 ){
            Collections.sort(downloadedFeed, new TitleComparator());
             return new ArrayList<>(downloadedFeed);
        }

        // An empty list, never null, is returned when nothing was found or the scan failed before
        // adding anything.
        return new ArrayList<>();
    }

    /**
     * scans target folder for mixtapes
     *
     * @param source - path of selected dir
     * @param isOnSdcard - flag indicating if media is stored on removable SD
     * @return arraylist with results, empty if none
     */
    private ArrayList<MusicPlayerFeed> scanFolder(File source, boolean isOnSdcard) {
        // Stays null if listFiles fails; it is replaced by an empty list before returning.
        ArrayList<MusicPlayerFeed> downloadedFeeds = null;
        if (source.exists()) {
            File[] files = source.listFiles();
            if (files != null) {
                downloadedFeeds = new ArrayList<>();
                List<String> titleParts;

                // Every entry that still exists reaches the feed-building steps at the end of the
                // loop and is added. Only subfolders with at least one .mp3 also get a title,
                // date, link and image.
                for (int i = 0; i < files.length; i++) {
                    int tracks = 0;
                    MusicPlayerFeed feed = new MusicPlayerFeed();
                    if (files[i].exists()) {
                        File[] subs = null;
                        boolean isEmpty = true;
                        // Hidden names (leading "."), plain files and a folder named "data" in any
                        // letter case are skipped for track counting.
                        if (!files[i].getName().startsWith(".") && files[i].isDirectory() && !(files[i].getName().equalsIgnoreCase("data"))) {
                            subs = files[i].listFiles();
                            if (subs != null && subs.length > 0) {
                                for (int j = 0; j < subs.length; j++) {
                                    // Only direct children are counted, and the suffix check is
                                    // case-sensitive. For example, a.mp3, b.MP3 and cover.jpg give
                                    // a track count of 1.
                                    if (subs[j].getName().endsWith(".mp3")) {
                                        tracks++;
                                        isEmpty = false;
                                    }
                                }
                            } else {
                                // A folder whose listing is empty, or whose listing fails, is
                                // deleted together with its contents.
                                tracks = 0;
                                // dir is empty, delete it
                                deleteRecursively(files[i]);
                            }

                            if (!isEmpty) {
                                feed.setTitle(files[i].getName());
                                Date date = new Date(files[i].lastModified());
                                // The date comes from the folder's last-modified time, formatted
                                // with the weekday, day, short month, year and 24-hour time in the
                                // device's default locale.
                                feed.setPubDate(new SimpleDateFormat("EEE, dd MMM yyyy HH:mm", Locale.getDefault()).format(date));
                                feed.setLink(files[i].getAbsolutePath());

                                // use artwork from the artwork folder, or create it (with .nomedia) and move artwork there
                                boolean cover_renamed = false;
                                File artworkfolder = new File(source + File.separator + feed.getTitle() + File.separator + "artwork" + File.separator);
                                // When the artwork folder already exists, the image is chosen in
                                // priority order: <title>.jpg, then AlbumArt.jpg, then Cover.jpg.
                                // cover_renamed stops a lower-priority file from replacing one
                                // already found.
                                if (artworkfolder.exists()) {
                                    File artwork = new File(source + File.separator + feed.getTitle() + File.separator + "artwork" + File.separator + feed.getTitle() + ".jpg"); // target new file
                                    if (artwork.exists()) {
                                        feed.setImage(artwork.getAbsolutePath());
                                        cover_renamed = true;
                                    }
                                    File albumArt = new File(source + File.separator + feed.getTitle() + File.separator + "artwork" + File.separator + "AlbumArt.jpg"); // target new file
                                    if (albumArt.exists() && !cover_renamed) {
                                        feed.setImage(albumArt.getAbsolutePath());
                                        cover_renamed = true;
                                    }
                                    File cover = new File(source + File.separator + feed.getTitle() + File.separator + "artwork" + File.separator + "Cover.jpg"); // target new file
                                    if (cover.exists() && !cover_renamed) {
                                        feed.setImage(cover.getAbsolutePath());
                                    }
                                } else {
                                    // The result of mkdir is not checked; the exists() checks
                                    // further down keep the moves from running if the folder was
                                    // not created.
                                    artworkfolder.mkdir();

                                    // add nomedia
                                    File nomedia = new File(artworkfolder.getAbsoluteFile() + File.separator + ".nomedia");
                                    if (!nomedia.exists()) {
                                        try {
                                            //noinspection ResultOfMethodCallIgnored
                                            nomedia.createNewFile();
                                        } catch (IOException e) {
                                        }
                                    }

                                    // The <title>.jpg file is moved from the mixtape folder into
                                    // the artwork folder and used as the image. The rename simply
                                    // fails if no such file exists.
                                    File artwork = new File(source + File.separator + feed.getTitle() + File.separator + feed.getTitle() + ".jpg");
                                    File movedArtwork = new File(artworkfolder.getAbsoluteFile() + File.separator + feed.getTitle() + ".jpg");
                                    if (artworkfolder.exists()) {
                                        //noinspection ResultOfMethodCallIgnored
                                        artwork.renameTo(movedArtwork);
                                    }
                                    if (movedArtwork.exists()) {
                                        feed.setImage(movedArtwork.getAbsolutePath());
                                    }

                                    // AlbumArt.jpg and Cover.jpg are moved but not set as the
                                    // image in this pass. They are picked up only on a later scan,
                                    // through the branch for an existing artwork folder.
                                    artwork = new File(source + File.separator + feed.getTitle() + File.separator + "AlbumArt.jpg");
                                    if (artworkfolder.exists())
                                        //noinspection ResultOfMethodCallIgnored
                                        artwork.renameTo(new File(artworkfolder.getAbsoluteFile() + File.separator + "AlbumArt.jpg"));

                                    artwork = new File(source + File.separator + feed.getTitle() + File.separator + "Cover.jpg");
                                    if (artworkfolder.exists())
                                        //noinspection ResultOfMethodCallIgnored
                                        artwork.renameTo(new File(artworkfolder.getAbsoluteFile() + File.separator + "Cover.jpg"));
                                }
                            }
                        }

                        // song count as artist line
                        if (subs != null) {
                            // tracks both selects the plural form and fills the format argument. A
                            // folder with files but no .mp3 still gets this line with a count of
                            // zero.
                            feed.setArtist(context.getResources().getQuantityString(R.plurals.plurals_songs, tracks, tracks));
                        }

                        feed.setTrackCount(tracks);

                        // The regex splits on " - " plus any surrounding whitespace. "Artist -
                        // Tape" gives artist "Artist" and title "Tape", replacing the song-count
                        // line. In "A - B - C", the part "C" is dropped.
                        titleParts = Arrays.asList(feed.getTitle().split("\\s* - \\s*"));
                        if (titleParts != null) {
                            if (titleParts.size() > 1) {
                                feed.setArtist(titleParts.get(0));
                                feed.setTitle(titleParts.get(1));
                            }
                        }

                        // Marks the feed as coming from the downloads scan rather than from
                        // another source of feeds.
                        feed.setType("mixtape_downloads");
                        feed.setIsOnSdcard(isOnSdcard);
                        downloadedFeeds.add(feed);
                    }
                }
            }
        }

        // Ensures callers always receive a non-null list.
        if (downloadedFeeds == null || downloadedFeeds.size() <= 0)
            downloadedFeeds = new ArrayList<>();

        return downloadedFeeds;
    }


    /**
     * Delete directory
     *
     * @param fileOrDirectory Path of directory to delete
     */
    private void deleteRecursively(File fileOrDirectory) {
        // A plain file passed in is left untouched.
        if (fileOrDirectory.isDirectory()) {

            String[] children = fileOrDirectory.list();
            for (int i = 0; i < children.length; i++) {
                File file = new File(fileOrDirectory, children[i]);
                // A subdirectory is emptied by recursion before delete is called on it, because
                // File.delete cannot remove a directory that still has entries. Return values are
                // ignored, so a failed delete is silent.
                if (file.isDirectory()) {
                    deleteRecursively(file);
                    file.delete();
                } else {
                    file.delete();
                }
            }
            // The directory itself is removed last, once its children have been deleted.
            fileOrDirectory.delete();
        }
    }

}
