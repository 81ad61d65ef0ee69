/*
 * Shows a saved playlist as a track list below a header of cover art. setUpContent reads the
 * playlist name and album details from the intent extras and copies the playlist's tracks out of
 * the weak reference App returns. It then loads a single cover for one track, fills a nine-cell
 * grid for more, or shows a placeholder when there are none. Every image request carries one
 * Picasso tag, so onPause and onResume pause and resume them as a group. onDestroy cancels
 * requests on whichever image views setUpContent left non-null.
 */
package com.mad.tihh.mixtapes.activities;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.GridLayout;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.github.ksoichiro.android.observablescrollview.ObservableRecyclerView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.AlphaForegroundColorSpan;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.widget.LoadingView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Most fields used here (tracks, coverImage, gridLayout, mRecyclerView, loadingView and the album
 * fields) are inherited from TracklistActivity and assigned in setUpContent.
 */
public class PlaylistActivity extends TracklistActivity implements LoaderManager.LoaderCallbacks<List<MusicPlayerFeed>>, ObservableScrollViewCallbacks {

    /**
     * One tag on every Picasso request made by this activity, so the lifecycle methods can act on
     * all of them at once.
     */
    private String picassoTag = "playlist_activity";

    /**
     * All reset to false whenever setUpContent runs.
     */
    private boolean contentLoaded, headerVisible, scrollReady, imagesLoaded, tracksLoaded;
    /**
     * Captured in setUpContent; null when the launching intent carried no extras, in which case
     * tracks and the album fields keep whatever values they already had.
     */
    private Bundle extras;

    /**
     * The nine grid cells. They are looked up only when there are two or more tracks and stay null
     * otherwise, which is why onDestroy checks each one.
     */
    private ImageView coverImage1, coverImage2, coverImage3, coverImage4, coverImage5, coverImage6,
            coverImage7, coverImage8, coverImage9;

    @Override
    public void onResume() {
        super.onResume();
        // Lets tagged requests paused in onPause continue once the activity is back in the
        // foreground.
        App.getPicasso().resumeTag(picassoTag);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pauses tagged requests so off-screen image loading does not keep running while the
        // activity is in the background.
        App.getPicasso().pauseTag(picassoTag);
    }

    @Override
    public void onDestroy() {
        // Cancels before super.onDestroy so Picasso does not deliver bitmaps into views of a
        // destroyed activity. The null checks skip coverImage when the grid was used, and skip the
        // grid cells when one cover or none was used.
        if(coverImage != null) App.getPicasso().cancelRequest(coverImage);
        if(coverImage1 != null) App.getPicasso().cancelRequest(coverImage1);
        if(coverImage2 != null) App.getPicasso().cancelRequest(coverImage2);
        if(coverImage3 != null) App.getPicasso().cancelRequest(coverImage3);
        if(coverImage4 != null) App.getPicasso().cancelRequest(coverImage4);
        if(coverImage5 != null) App.getPicasso().cancelRequest(coverImage5);
        if(coverImage6 != null) App.getPicasso().cancelRequest(coverImage6);
        if(coverImage7 != null) App.getPicasso().cancelRequest(coverImage7);
        if(coverImage8 != null) App.getPicasso().cancelRequest(coverImage8);
        if(coverImage9 != null) App.getPicasso().cancelRequest(coverImage9);
        super.onDestroy();
    }

    /**
     * Order matters here: the layout is set, flags are reset, extras are read, views are looked
     * up, and only then are images requested and tracks handed on.
     */
    @Override
    protected final void setUpContent() {
        // Must come first, since every findViewById below looks up views from this layout.
        setContentView(R.layout.activity_playlist);

        contentLoaded = false;
        headerVisible = false;
        scrollReady = false;
        imagesLoaded = false;
        // 9000000 marks a playlist for the adapter and the row menus ("Remove from playlist",
        // play fab); it went into an unread scrollLimit field, leaving audioId at 0.
        audioId = 9000000;

        // Android returns null here when the intent has no extras, so the whole extras block is
        // skipped.
        extras = getIntent().getExtras();

        if(extras != null){

            playlistName = extras.getString("playlist");
            // Only a non-empty name leads to a lookup; a missing or empty name leaves tracks
            // unchanged.
            if(!TextUtils.isEmpty(playlistName)){

                WeakReference<List<MusicPlayerFeed>> songs = App.getSongsFromPlaylist(playlistName);

                // The referent can already be gone, so get() is checked before copying.
                if(songs != null && songs.get() != null){
                    // A new ArrayList gives this activity its own list instance, so the clear()
                    // below does not affect what is displayed.
                    tracks = new ArrayList<>(songs.get());
                    // Drops this reference's hold on the list once the copy exists.
                    songs.clear();
                }
            }

            albumTitle = extras.getString("title");
            albumArt = extras.getString("album_art");
            albumArtist = extras.getString("album_artist");

            // titleText and titleSpan are built only for a non-empty title; otherwise they keep
            // their earlier values.
            if(!TextUtils.isEmpty(albumTitle)){
                titleText = new SpannableString(albumTitle);
                titleSpan = new AlphaForegroundColorSpan();
            }
        }

        toolbarShadow = (ImageView) findViewById(R.id.toolbar_shadow);
        // The shadow starts fully transparent.
        ViewCompat.setAlpha(toolbarShadow, 0f);

        isPlayServicesAvailable();

        mRecyclerView = (ObservableRecyclerView) findViewById(R.id.list);
        // Registers this activity for scroll events. The list starts invisible while the loading
        // view is shown.
        mRecyclerView.setScrollViewCallbacks(this);
        mRecyclerView.setVisibility(View.INVISIBLE);
        // Converted to whole pixels for the current screen density.
        headerPadding = getResources().getDimensionPixelSize(R.dimen.header_padding);

        listBackground = findViewById(R.id.list_background);
        loadingView = (LoadingView) findViewById(R.id.loading_view);
        // Both coverImage and gridLayout are looked up before the switch, so each branch can hide
        // whichever one it does not use.
        coverImage = (ImageView) findViewById(R.id.image);

        gridLayout = (GridLayout) findViewById(R.id.grid);

        contentLoaded = false;
        tracksLoaded = false;

        loadingView.setVisibility(View.VISIBLE);

        // The header is built from track art only when at least one track exists; a null or empty
        // list goes to the placeholder branch.
        if(tracks != null && tracks.size() > 0){

            // One track shows a single cover; otherwise the 3x3 grid is filled, repeating covers as needed
            switch (tracks.size()){

                case 1:
                    // With one track the grid is hidden and nulled, so only coverImage is used and
                    // onDestroy cancels only that view.
                    gridLayout.setVisibility(View.GONE);
                    gridLayout = null;
                    loadCoverImage(coverImage, tracks.get(0).getImage());
                    break;

                // Two tracks: cell k shows track (k-1) mod 2, so track 0 fills cells 1, 3, 5, 7
                // and 9, and track 1 fills cells 2, 4, 6 and 8.
                case 2:

                    coverImage.setVisibility(View.GONE);
                    // Nulled so onDestroy skips the hidden single cover; the same happens in every
                    // grid case below.
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    // Cell 3 wraps back to track 0, since 2 mod 2 = 0.
                    loadCoverImage(coverImage3, tracks.get(0).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(1).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(0).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(1).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(0).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(1).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(0).getImage());

                    break;

                // Three tracks do not wrap: cells 1 to 3 show 0, 1, 2, cells 4 to 6 reverse to 2,
                // 1, 0, and cells 7 to 9 repeat 0, 1, 2, so each track appears three times.
                case 3:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    // Cell 4 repeats track 2 here, starting the reversed run rather than wrapping
                    // to track 0.
                    loadCoverImage(coverImage4, tracks.get(2).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(1).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(0).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(0).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(1).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(2).getImage());

                    break;

                // Four tracks: cell k shows track (k-1) mod 4, so tracks 0 to 3 appear twice each
                // and cell 9 shows track 0 again (8 mod 4 = 0).
                case 4:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    // Cell 5 starts the second pass at track 0 (4 mod 4 = 0).
                    loadCoverImage(coverImage5, tracks.get(0).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(1).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(2).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(3).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(0).getImage());

                    break;

                // Five tracks: cell k shows track (k-1) mod 5, so cells 6 to 9 repeat tracks 0 to
                // 3, and track 4 appears only once.
                case 5:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    // Cell 6 wraps to track 0, since 5 mod 5 = 0.
                    loadCoverImage(coverImage6, tracks.get(0).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(1).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(2).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(3).getImage());

                    break;

                // Six tracks: cells 1 to 6 show each track once, then cells 7 to 9 repeat tracks 0
                // to 2.
                case 6:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(5).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    // Cell 7 wraps to track 0 (6 mod 6 = 0).
                    loadCoverImage(coverImage7, tracks.get(0).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(1).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(2).getImage());

                    break;

                // Seven tracks: each track fills one cell, and cells 8 and 9 repeat tracks 0 and
                // 1.
                case 7:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(5).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(6).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    // Cell 8 wraps to track 0 (7 mod 7 = 0).
                    loadCoverImage(coverImage8, tracks.get(0).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(1).getImage());

                    break;

                // Eight tracks: only cell 9 repeats a cover, using track 0 (8 mod 8 = 0).
                case 8:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(5).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(6).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(7).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(0).getImage());

                    break;

                // Nine tracks fill the nine cells exactly once each, with no repeats.
                case 9:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(5).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(6).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(7).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(8).getImage());

                    break;

                // Reached only with ten or more tracks, since zero is excluded above and one to
                // nine have their own cases. Only the first nine covers are shown; the rest appear
                // only in the list.
                default:

                    coverImage.setVisibility(View.GONE);
                    coverImage = null;

                    coverImage1 = (ImageView) findViewById(R.id.image1);
                    loadCoverImage(coverImage1, tracks.get(0).getImage());

                    coverImage2 = (ImageView) findViewById(R.id.image2);
                    loadCoverImage(coverImage2, tracks.get(1).getImage());

                    coverImage3 = (ImageView) findViewById(R.id.image3);
                    loadCoverImage(coverImage3, tracks.get(2).getImage());

                    coverImage4 = (ImageView) findViewById(R.id.image4);
                    loadCoverImage(coverImage4, tracks.get(3).getImage());

                    coverImage5 = (ImageView) findViewById(R.id.image5);
                    loadCoverImage(coverImage5, tracks.get(4).getImage());

                    coverImage6 = (ImageView) findViewById(R.id.image6);
                    loadCoverImage(coverImage6, tracks.get(5).getImage());

                    coverImage7 = (ImageView) findViewById(R.id.image7);
                    loadCoverImage(coverImage7, tracks.get(6).getImage());

                    coverImage8 = (ImageView) findViewById(R.id.image8);
                    loadCoverImage(coverImage8, tracks.get(7).getImage());

                    coverImage9 = (ImageView) findViewById(R.id.image9);
                    loadCoverImage(coverImage9, tracks.get(8).getImage());

                    break;
            }

            // The full copied list is passed on, including tracks beyond the nine shown in the
            // grid. This call happens only in the non-empty branch.
            setTracks(tracks);
        }
        else{

            // Reached when tracks is null or empty, so coverImage is still in place and gets a
            // placeholder instead of track art.
            try {

                // Low-RAM devices get plain black instead of the ken_burns2 drawable, for both the
                // image and its error fallback. RGB_565 stores 2 bytes per pixel instead of 4 for
                // ARGB_8888. fit() waits until the view is measured, and skipMemoryCache keeps the
                // bitmap out of the memory cache.
                App.getPicasso()
                        .load((App.isLowRamDevice()) ? android.R.color.black : R.drawable.ken_burns2)
                        .error((App.isLowRamDevice()) ? android.R.color.black : R.drawable.ken_burns2)
                        .tag(picassoTag)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .centerCrop()
                        .skipMemoryCache()
                        .into(coverImage);

            }catch (OutOfMemoryError e){
                // OutOfMemoryError is an Error, not an Exception, so it needs its own catch to be
                // logged rather than crash the activity.
                ErrorLogger.log(e);
            }
            catch (Exception e){
                ErrorLogger.log(e);
            }
        }
    }

    /**
     * Chooses a local file or a network load by the URL prefix. Both paths share the same decode
     * settings and the same low-RAM error fallback. A null url throws at startsWith; the catch
     * below logs it and leaves target untouched.
     */
    private void loadCoverImage(ImageView target, String url){

        try {

            int drawable = R.drawable.ken_burns2;

            if(!url.startsWith("http")){

                App.getPicasso()
                        .load(new File(url))
                        .error(App.isLowRamDevice() ? android.R.color.black : drawable)
                        .tag(picassoTag)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .noFade()
                        .skipMemoryCache()
                        .into(target);
            }
            else{

                // Use the thumbnail cover unless the full album art resolution setting is on
                if(!App.getSharedPrefsKeyAlbumArtResolution()){

                    url = url.replace("cover.jpg", "tn_cover.jpg");
                }

                // These catches cover only errors thrown while building and starting the request;
                // download failures surface later through the error drawable.
                App.getPicasso()
                        .load(url)
                        .error(App.isLowRamDevice() ? android.R.color.black : drawable)
                        .tag(picassoTag)
                        .config(Bitmap.Config.RGB_565)
                        .fit()
                        .noFade()
                        .skipMemoryCache()
                        .into(target);
            }

        }catch (OutOfMemoryError e){
            ErrorLogger.log(e);
        }
        catch (Exception e){
            ErrorLogger.log(e);
        }
    }
}
