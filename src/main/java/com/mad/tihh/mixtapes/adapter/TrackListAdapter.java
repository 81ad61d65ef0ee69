/*
 * Feeds a RecyclerView a header, one row per track and a footer, all backed by a private copy of
 * the track list whose index 0 holds a null placeholder for the header. getItemCount and
 * getItemViewType turn that list into positions and layouts. onCreateViewHolder builds
 * TrackViewHolders whose listener forwards each click to the ProgressListener, and
 * onBindViewHolder fills the header artwork, titles, play or download button and each row's text
 * and indicator. setHighlight records which title and album are selected, playing or paused, and
 * binds compare every row against those strings. release drops the list, callback and view
 * references, after which the adapter reports no items.
 */
package com.mad.tihh.mixtapes.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Point;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Extends the raw RecyclerView.Adapter, so onBindViewHolder casts each holder to TrackViewHolder;
 * all holders come from onCreateViewHolder below.
 */
public final class TrackListAdapter extends RecyclerView.Adapter {

    /**
     * Kept across binds so that row binds can still switch the header's button child; it points
     * into the header holder's view tree.
     */
    private SafeViewFlipper fabLayout;
    /**
     * Fixed at construction and handed to every holder. 200000 and 9000000 select the play button
     * and the paused-mode header tweak; any other value selects the download button.
     */
    int sourceType;
    /**
     * 0 is selected, 1 playing and 2 paused. The constructor's 3, like any other value, takes the
     * bind's default branch, which shows no highlight.
     */
    private int highlightMode;
    /**
     * All six strings start as "none" so the bind's equalsIgnoreCase calls have a non-null
     * receiver before setHighlight has run.
     */
    private String selectedTitle;
    private String selectedAlbum;
    private String pausedAlbum;
    private String pausedTitle;
    private String playingTitle;
    private String playingAlbum;
    private int primaryTextColor;
    private int secondaryTextColor;
    private String artworkUrl;
    private WindowManager windowManager;
    /**
     * Created once, the first time a window manager is available; cleared and dropped in release.
     */
    private WeakReference<Display> displayRef;

    /**
     * Last header views seen by a bind; they are only read back as null in release.
     */
    private TextView headerTitleView;
    private TextView headerArtistView;
    private String headerTitle, headerArtist;
    /**
     * Private copy with a null placeholder at index 0, so adapter position p reads tracks.get(p)
     * and track index i sits at list index i + 1.
     */
    private List<MusicPlayerFeed> tracks;
    /**
     * Non-zero keeps the buttons' own tint; zero, the field's default, tints the visible button
     * with the brand colour.
     */
    private int buttonMode;
    private com.nineoldandroids.animation.AnimatorSet imageCache;
    /**
     * Runs the posted playing-indicator work from bind; released and nulled by release.
     */
    private DelayedHandler scheduler = new DelayedHandler();

    @Override
    @SuppressLint("NewApi")
    public final void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        final TrackViewHolder viewHolder = (TrackViewHolder) holder;

        // A null list means the constructor got no list or release has run, and then nothing is
        // bound.
        if (tracks != null) {

            // Header setup covers sizing, fab wiring and capturing the fab flipper. It runs on
            // every bind until the header's fab flipper has been captured.
            if (fabLayout == null) {

                // initialize window manager and display
                windowManager =
                        (WindowManager) viewHolder.itemView
                                .getContext()
                                .getSystemService(Context.WINDOW_SERVICE);

                // The display is looked up only once; later passes reuse the weak reference.
                if (windowManager != null && displayRef == null) {
                    displayRef = new WeakReference<>(windowManager.getDefaultDisplay());
                }

                // set height for header view
                if (displayRef != null
                        && displayRef.get() != null
                        && viewHolder.headerParent != null) {
                    final Point size = new Point();
                    displayRef.get().getSize(size);
                    // The header takes three quarters of the display height with width wrapping
                    // content: a 1920 px tall display gives (int) (1920 * 0.75) = 1440 px.
                    viewHolder.headerParent.setLayoutParams(new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            (int) (size.y * 0.75)));
                }

                // set up the play/download action buttons
                if (buttonMode != 0) {
                    // For 200000 and 9000000 the play button is shown and download disabled; every
                    // other source type does the reverse.
                    if (sourceType == 200000
                            || sourceType == 9000000) {
                        if (viewHolder.downloadFab != null && viewHolder.playFab != null) {
                            viewHolder.downloadFab.setEnabled(false);
                            viewHolder.playFab.setVisibility(View.VISIBLE);
                            // Header buttons report position 0 with their own view id as the
                            // action, and onCreateViewHolder's listener passes that pair on to the
                            // ProgressListener.
                            viewHolder.playFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder.listener
                                            .onItemAction(0, viewHolder.playFab.getId());
                                }
                            });
                        }
                    } else {
                        if (viewHolder.downloadFab != null && viewHolder.playFab != null) {
                            viewHolder.playFab.setEnabled(false);
                            viewHolder.downloadFab.setVisibility(View.VISIBLE);
                            viewHolder.downloadFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder.listener
                                            .onItemAction(0, viewHolder.downloadFab.getId());
                                }
                            });
                        }
                    }
                } else {
                    // colored fab
                    if (sourceType == 200000
                            || sourceType == 9000000) {
                        if (viewHolder.downloadFab != null && viewHolder.playFab != null) {
                            viewHolder.downloadFab.setEnabled(false);
                            viewHolder.playFab.setVisibility(View.VISIBLE);
                            // Same wiring as the non-zero mode, plus a brand colour tint on the
                            // visible button.
                            viewHolder.playFab.setBackgroundTintList(
                                    ColorStateList.valueOf(viewHolder.itemView
                                            .getResources()
                                            .getColor(R.color.brand_color_solid)));
                            viewHolder.playFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder.listener
                                            .onItemAction(0, viewHolder.playFab.getId());
                                }
                            });
                        }
                    } else {
                        if (viewHolder.downloadFab != null && viewHolder.playFab != null) {
                            viewHolder.playFab.setEnabled(false);
                            viewHolder.downloadFab.setVisibility(View.VISIBLE);
                            viewHolder.downloadFab.setBackgroundTintList(
                                    ColorStateList.valueOf(viewHolder.itemView
                                            .getResources()
                                            .getColor(R.color.brand_color_solid)));
                            viewHolder.downloadFab.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    viewHolder.listener
                                            .onItemAction(0, viewHolder.downloadFab.getId());
                                }
                            });
                        }
                    }
                }
                // Stays null if this holder's layout has no fab_layout view.
                fabLayout = viewHolder.fabFlipper;
            }

            // Runs on every bind, rows included, against the captured header flipper: child 1 for
            // 200000 and 9000000, child 0 otherwise.
            if (fabLayout != null) {
                switch (sourceType) {
                    case 200000:
                        fabLayout.setDisplayedChild(1);
                        break;
                    case 9000000:
                        fabLayout.setDisplayedChild(1);
                        break;
                    default:
                        fabLayout.setDisplayedChild(0);
                        break;
                }
            }

            if (viewHolder.headerTitleView != null) {
                headerTitleView = viewHolder.headerTitleView;
                // An empty or null title hides the view instead of leaving a blank line.
                // setSelected(true) is what lets a TextView with marquee ellipsizing scroll, if
                // the layout sets one.
                if (!TextUtils.isEmpty(headerTitle)) {
                    viewHolder.headerTitleView.setText(headerTitle);
                    viewHolder.headerTitleView.setSelected(true);
                } else {
                    viewHolder.headerTitleView.setVisibility(View.GONE);
                }
            }

            // For these two types the artwork string may be a URL or a path. A value starting with
            // "http" loads as a URL, any other non-empty value as a File, and an empty one loads
            // plain black; every branch crops to 150x150.
            if (sourceType == 200000
                    || sourceType == 9000000) {
                if (viewHolder.smallImageView != null) {
                    if (!TextUtils.isEmpty(artworkUrl)) {
                        if (artworkUrl.startsWith("http")) {
                            try {
                                App.getPicasso()
                                        .load(artworkUrl)
                                        .error(android.R.color.black)
                                        .centerCrop()
                                        .resize(150, 150)
                                        .into(viewHolder.smallImageView);
                            } catch (OutOfMemoryError error) {
                                // OutOfMemoryError is an Error that a plain Exception catch would
                                // miss. Both are only logged, so a failed image never stops the
                                // rest of the bind.
                                ErrorLogger.log(error);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        } else {
                            try {
                                App.getPicasso()
                                        .load(new File(artworkUrl))
                                        .error(android.R.color.black)
                                        .centerCrop()
                                        .resize(150, 150)
                                        .into(viewHolder.smallImageView);
                            } catch (OutOfMemoryError error) {
                                ErrorLogger.log(error);
                            } catch (Exception e) {
                                ErrorLogger.log(e);
                            }
                        }
                    } else {
                        try {
                            App.getPicasso()
                                    .load(android.R.color.black)
                                    .centerCrop()
                                    .resize(150, 150)
                                    .into(viewHolder.smallImageView);
                        } catch (OutOfMemoryError error) {
                            ErrorLogger.log(error);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                }
            } else {
                // Other source types hand the string straight to Picasso, without the http and
                // file split.
                if (viewHolder.smallImageView != null) {
                    try {
                        App.getPicasso()
                                .load(artworkUrl)
                                .centerCrop()
                                .resize(150, 150)
                                .error(android.R.color.black)
                                .into(viewHolder.smallImageView);
                    } catch (OutOfMemoryError error) {
                        ErrorLogger.log(error);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }

            if (viewHolder.headerArtistView != null) {
                headerArtistView = viewHolder.headerArtistView;
                // Without an artist the header shows a song count. tracks.size() - 1 drops the
                // null header slot, so 12 tracks in a list of size 13 give 12 for the plural
                // lookup.
                if (!TextUtils.isEmpty(headerArtist)) {
                    viewHolder.headerArtistView.setText(headerArtist);
                    viewHolder.headerArtistView.setSelected(true);
                } else {
                    viewHolder.headerArtistView.setText(
                            viewHolder.itemView
                                    .getContext()
                                    .getResources().getQuantityString(
                                            R.plurals.plurals_songs,
                                            tracks.size() - 1,
                                            tracks.size() - 1));
                }
            }

            if (viewHolder.trackNumberView != null) {
                // Position doubles as the 1-based track number because the header takes position
                // 0: position 3 shows "03." and position 12 shows "12.".
                viewHolder.trackNumberView.setText(String.format("%02d", (position)) + ".");
            }
            if (viewHolder.titleView != null) {
                // No offset is needed, since the list carries the header placeholder at index 0 as
                // well.
                viewHolder.titleView.setText(tracks.get(position).getTitle());
            }
            if (viewHolder.artistView != null) {
                viewHolder.artistView.setText(tracks.get(position).getArtist());
            }
            // The row is first reset to its plain state, because a recycled holder can still show
            // the previous row's indicator or colour; the switch then applies the current
            // highlight.
            if (viewHolder.trackFlipper != null) {

                if (viewHolder.trackNumberView.getVisibility() != View.VISIBLE) {
                    viewHolder.trackNumberView.setVisibility(View.VISIBLE);
                }
                if (viewHolder.trackFlipper.getDisplayedChild() != 0) {
                    viewHolder.trackFlipper.setDisplayedChild(0);
                }
                if (viewHolder.nowPlayingView.getVisibility() != View.GONE) {
                    viewHolder.nowPlayingView.setVisibility(View.GONE);
                }
                if (viewHolder.nowPausedView.getVisibility() != View.GONE) {
                    viewHolder.nowPausedView.setVisibility(View.GONE);
                }
                if (viewHolder.titleView != null) {
                    viewHolder.titleView.setTextColor(
                            viewHolder.itemView.getContext().getResources().getColor(
                                    R.color.primary_text_default_material_light));
                }

                // Covers mode 3 and any unknown mode, keeping the plain state.
                switch (highlightMode) {
                    default:
                        if (viewHolder.trackNumberView.getVisibility() != View.VISIBLE) {
                            viewHolder.trackNumberView.setVisibility(View.VISIBLE);
                        }
                        if (viewHolder.trackFlipper.getDisplayedChild() != 0) {
                            viewHolder.trackFlipper.setDisplayedChild(0);
                        }
                        if (viewHolder.nowPlayingView.getVisibility() != View.GONE) {
                            viewHolder.nowPlayingView.setVisibility(View.GONE);
                        }
                        if (viewHolder.nowPausedView.getVisibility() != View.GONE) {
                            viewHolder.nowPausedView.setVisibility(View.GONE);
                        }
                        if (viewHolder.titleView != null) {
                            viewHolder.titleView.setTextColor(
                                    viewHolder.itemView.getContext().getResources().getColor(
                                            R.color.primary_text_default_material_light));
                        }
                        break;
                    case 1:
                        // A row matches only when both title and album equal the stored ones,
                        // ignoring case, so tracks with the same title on other albums stay
                        // unmarked.
                        if (playingTitle.equalsIgnoreCase(tracks.get(position).getTitle())
                                && playingAlbum.equalsIgnoreCase(
                                tracks.get(position).getAlbumTitle())) {

                            if (viewHolder.nowPlayingView.getVisibility() != View.VISIBLE) {
                                viewHolder.nowPlayingView.setVisibility(View.VISIBLE);
                            }
                            if (viewHolder.trackFlipper.getDisplayedChild() != 1) {
                                viewHolder.trackFlipper.setDisplayedChild(1);
                            }
                            if (viewHolder.trackNumberView.getVisibility() != View.GONE) {
                                viewHolder.trackNumberView.setVisibility(View.GONE);
                            }

                            viewHolder.titleView.setTextColor(
                                    viewHolder.itemView.getContext().getResources().getColor(
                                            R.color.brand_color_solid));

                            if (viewHolder.nowPausedView.getVisibility() != View.GONE) {
                                viewHolder.nowPausedView.setVisibility(View.GONE);
                            }

                            // The animation start and its colour are posted through the scheduler
                            // instead of running inside the bind.
                            scheduler.post(new Runnable() {
                                @Override
                                public final void run() {
                                    viewHolder.nowPlayingView.startAnimation();
                                    viewHolder.nowPlayingView.setColor(
                                            viewHolder.itemView.getContext().getResources()
                                                    .getColor(R.color.brand_color_solid));
                                }
                            });
                        }
                        break;
                    case 2:
                        // The paused match uses the same title-and-album test and switches the
                        // flipper to child 2.
                        if (pausedTitle.equalsIgnoreCase(tracks.get(position).getTitle())
                                && pausedAlbum.equalsIgnoreCase(
                                tracks.get(position).getAlbumTitle())) {

                            if (viewHolder.nowPausedView.getVisibility() != View.VISIBLE) {
                                viewHolder.nowPausedView.setVisibility(View.VISIBLE);
                            }
                            viewHolder.nowPausedView.setColor(
                                    viewHolder.itemView
                                            .getContext()
                                            .getResources().getColor(R.color.brand_color_solid));
                            if (viewHolder.trackFlipper.getDisplayedChild() != 2) {
                                viewHolder.trackFlipper.setDisplayedChild(2);
                            }
                            if (viewHolder.trackNumberView.getVisibility() != View.GONE) {
                                viewHolder.trackNumberView.setVisibility(View.GONE);
                            }
                            if (viewHolder.nowPlayingView.getVisibility() != View.GONE) {
                                viewHolder.nowPlayingView.setVisibility(View.GONE);
                            }
                            if (viewHolder.titleView != null) {
                                viewHolder.titleView.setTextColor(
                                        viewHolder.itemView.getContext().getResources().getColor(
                                                R.color.brand_color_solid));
                            }
                        }
                        // Apart from the row match, paused mode keeps the header flipper on child
                        // 1 for these two source types.
                        if (sourceType == 200000
                                || sourceType == 9000000) {
                            if (fabLayout != null && fabLayout.getDisplayedChild() != 1) {
                                fabLayout.setDisplayedChild(1);
                            }
                        }
                        break;
                    case 0:
                        // Selected mode only recolours the matching title; the track number stays
                        // visible.
                        if (selectedTitle.equalsIgnoreCase(tracks.get(position).getTitle())
                                && selectedAlbum.equalsIgnoreCase(
                                tracks.get(position).getAlbumTitle())) {

                            viewHolder.titleView.setTextColor(
                                    viewHolder.itemView.getContext().getResources().getColor(
                                            R.color.brand_color_solid));
                        }
                        break;
                }
            }
        }
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view;
        // Type 0 is the header, 2 the footer, and 1 or any other value a track row, matching
        // getItemViewType.
        switch (viewType) {
            case 0:
                view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.header_tracklist, viewGroup, false);
                break;
            case 1:
                view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.row_item_list_tracklist, viewGroup, false);
                break;
            case 2:
                view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.row_item_list_tracklist_footer, viewGroup, false);
                break;
            default:
                view = LayoutInflater
                        .from(viewGroup.getContext())
                        .inflate(R.layout.row_item_list_tracklist, viewGroup, false);
                break;
        }
        // Each holder gets the adapter's sourceType, which decides its overflow menu.
        return new TrackViewHolder(
                sourceType,
                view, new TrackActionListener() {
            @Override
            public final void onItemAction(int position, int action) {
                // playbackController is read when the action fires, so once release nulls it
                // clicks are dropped. Exceptions from the callback are logged rather than thrown
                // back into the click handler.
                if (playbackController != null) {
                    try {
                        playbackController.onProgress(sourceType, position, action);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        });
    }

    /**
     * Receives every forwarded row, menu and button action as sourceType, position and action id.
     */
    public ProgressListener playbackController;

    /**
     * Stores header text, the artwork string and the callback, and starts in mode 3 with "none"
     * strings so that no row is highlighted.
     */
    public TrackListAdapter(
            WeakReference<ArrayList<MusicPlayerFeed>> tracks, int mediaType,
            String headerTitle,
            String headerArtist, String artworkUrl, ProgressListener listener) {

        // initialize controls etc.
        imageCache = new com.nineoldandroids.animation.AnimatorSet();
        highlightMode = 3;
        selectedTitle = selectedAlbum = playingTitle =
                playingAlbum = pausedAlbum = pausedTitle = "none";
        primaryTextColor = R.color.primary_text_default_material_light;
        secondaryTextColor = R.color.secondary_text_default_material_light;
        playbackController = listener;
        this.headerTitle = headerTitle;
        this.headerArtist = headerArtist;
        this.sourceType = mediaType;
        this.artworkUrl = artworkUrl;
        // The list is copied but its items are not, so later adds or removes on either list leave
        // the other unchanged. A reference that is already cleared leaves tracks null and the
        // adapter empty.
        if (tracks.get() != null) {
            this.tracks = new ArrayList<>(tracks.get());
            // The null at index 0 is the header slot that all position arithmetic here relies on.
            this.tracks.add(0, null);
            // Clears the weak reference itself; the caller's list keeps its items.
            tracks.clear();
        }
    }

    @Override
    public final int getItemViewType(int position) {

        // Position 0 is always the header. The last position is the footer slot getItemCount adds
        // after the tracks; with one track, position 1 is the track and position 2 the footer.
        switch (position) {
            case 0:
                return 0;
            case 1:
                break;
        }
        // Checked after position 0, so an empty track list, with a count of 2, makes position 1
        // the footer.
        if (position == getItemCount() - 1) {
            return 2;
        }
        return 1;
    }

    /**
     * Returns 0 before a list is set or after release.
     */
    @Override
    public final int getItemCount() {
        // One slot past the tracks for the footer; without it the footer took the last track's row.
        return this.tracks != null ? this.tracks.size() + 1 : 0;
    }

    /**
     * Drops the scheduler, list, callback, header views and display reference. Afterwards
     * getItemCount returns 0 and clicks are no longer forwarded.
     */
    public final void release() {
        scheduler.release();
        scheduler = null;
        if (imageCache != null) {
            imageCache = null;
        }
        if (tracks != null) {
            tracks.clear();
            tracks = null;
        }
        if (playbackController != null) {
            playbackController = null;
        }
        if (headerTitleView != null) {
            headerTitleView = null;
        }
        if (headerArtistView != null) {
            headerArtistView = null;
        }
        if (windowManager != null) {
            windowManager = null;
        }
        if (displayRef != null) {
            displayRef.clear();
            displayRef = null;
        }
        if (headerTitle != null) {
            headerTitle = null;
        }
        if (headerArtist != null) {
            headerArtist = null;
        }
    }

    /**
     * Takes a track index without the header slot, the same index the holders report:
     * removeTrack(0) removes list index 1, the first track.
     */
    public final void removeTrack(int position) {
        if (this.tracks != null && this.tracks.size() > 0) {
            this.tracks.remove(position + 1); // deliberately offset the remove call to account for the first null entry
            try {
                // RecyclerView throws IllegalStateException if notified while it is computing a
                // layout or scrolling. In that case the removal has already happened, and the rows
                // refresh only on a later notify.
                notifyDataSetChanged();
            } catch (IllegalStateException ignored) {
            }
        }
    }

    /**
     * Stores the mode and, for modes 0 to 2, the title and album that binds compare against.
     * Nothing is notified here, so rows change only when rebound; any other mode keeps the old
     * strings and shows no highlight.
     */
    public final void setHighlight(int mode, String title, String album) {

        try {
            this.highlightMode = mode;

            switch (mode) {
                default:
                    break;
                case 1:
                    playingTitle = title;
                    playingAlbum = album;
                    break;
                case 0:
                    selectedTitle = title;
                    selectedAlbum = album;
                    break;
                case 2:
                    pausedTitle = title;
                    pausedAlbum = album;
                    break;
            }
        } catch (Exception ignore) {
        }
    }
}
