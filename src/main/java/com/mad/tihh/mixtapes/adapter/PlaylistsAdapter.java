/*
 * Binds a copied list of PlaylistsFeed entries to RecyclerView rows. Each row shows a translated
 * playlist name, a song count and cover art built from that playlist's songs. Positions 0 and 1
 * inflate a header layout and all later positions a cell layout. On bind, the name returned by App
 * for the position is used to look up that playlist's songs. The song count then picks one large
 * cover, a four-tile grid or a fallback drawable, all loaded through Picasso and tagged with
 * sourceId. Row actions reach the ProgressListener as onProgress(sourceId, position, key), and
 * release drops the lists and the listener.
 */
package com.mad.tihh.mixtapes.adapter;

import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playlists.PlaylistsFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistsAdapter extends RecyclerView.Adapter {
    /**
     * A copy taken in the constructor. release sets it to null, after which getItemCount returns 0
     * and binds do nothing.
     */
    public ArrayList<PlaylistsFeed> playlists;
    /**
     * Overwritten on each bind that finds songs with that row's first song image. It therefore
     * holds the image of the most recently bound row that had songs.
     */
    public String coverImage;
    ProgressListener listener;
    int sourceId;
    /**
     * Scratch list shared by every bind. Each bind may refill it from the row's playlist and
     * always clears it before returning.
     */
    private ArrayList<MusicPlayerFeed> songs;

    public PlaylistsAdapter(WeakReference<ArrayList<PlaylistsFeed>> playlistFeed, int listType, ProgressListener listener) {
        super();
        this.listener = listener;
        // Copies the referenced list so the adapter keeps its data after the weak reference is
        // cleared. If the reference is already cleared, get() returns null and the ArrayList
        // constructor throws a NullPointerException.
        playlists = new ArrayList<>(playlistFeed.get());
        sourceId = listType;
    }

    @Override
    public final int getItemViewType(int position) {
        // Picks the layout by position, not by data. For example, position 1 gets type 0 (header
        // layout) and position 2 gets type 1 (cell layout).
        switch (position) {
            case 0:
            case 1:
                return 0;
            default:
                return 1;
        }
    }

    @Override
    public final int getItemCount() {
        // Returns 0 both when the list is empty and after release has set it to null.
        return playlists != null && playlists.size() > 0 ? playlists.size() : 0;
    }

    @Override
    public final PlaylistViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        switch (viewType) {
            case 0:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_playlists_list_header, parent, false);
                break;
            case 1:
                view = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.row_playlists_list_cell, parent, false);
                break;
        }
        // The anonymous listener reads the listener field when a click happens, not when the
        // holder is created. Each click is forwarded with this adapter's sourceId.
        return new PlaylistViewHolder(sourceId, view, new PlaylistItemListener() {
            public void onPlaylistItemAction(int i, int key) {
                listener.onProgress(sourceId, i, key);
            }
        });
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final PlaylistViewHolder holder = (PlaylistViewHolder) viewHolder;
        if (playlists != null) {
            // The title comes from App by position, not from playlists.get(i). When it is empty,
            // the title view is left as it was and the whole cover section below is skipped for
            // this row.
            String rowItemText = App.getPlaylistTranslatedName(i);
            if (!TextUtils.isEmpty(rowItemText)) {
                holder.titleView.setText(rowItemText);
                if (holder.titleView.getVisibility() != View.VISIBLE)
                    holder.titleView.setVisibility(View.VISIBLE);
            }

            // getQuantityString chooses the plural form from the count and also formats the same
            // count into the text. For example, 1 selects the singular form and 12 selects the
            // plural form showing 12.
            holder.subtitleView.setText(
                    holder.itemView.getContext().getResources().getQuantityString(
                            R.plurals.plurals_songs,
                            playlists.get(i).count,
                            playlists.get(i).count));

            if (holder.subtitleView.getVisibility() != View.VISIBLE)
                holder.subtitleView.setVisibility(View.VISIBLE);

            if (!TextUtils.isEmpty(rowItemText)) {
                WeakReference<List<MusicPlayerFeed>> musicPlayerFeed =
                        App.getSongsFromPlaylist(rowItemText);
                // songs is replaced only while the reference still holds a list, and the reference
                // is cleared once the copy exists. If nothing is found, songs stays empty, because
                // the previous bind cleared it, so the fallback branch runs.
                if (musicPlayerFeed != null && musicPlayerFeed.get() != null) {
                    songs = new ArrayList<>(musicPlayerFeed.get());
                    musicPlayerFeed.clear();
                }
                // Both image areas are first reset to visible and enabled, because a recycled
                // holder may have had either one hidden by an earlier bind.
                holder.grid.setEnabled(true);
                holder.grid.setVisibility(View.VISIBLE);
                holder.cover1.setEnabled(true);
                holder.cover1.setVisibility(View.VISIBLE);
                if (songs != null && songs.size() > 0) {
                    coverImage = songs.get(0).getImage();
                    // One song hides the grid and shows a single cover at height 275. Two or three
                    // songs hide cover1 and fill the four 200-high tiles, reusing songs: 2 songs
                    // give 0,1,1,0 and 3 songs give 0,1,2,0. Four or more songs use the first four
                    // in order.
                    switch (songs.size()) {
                        case 1:
                            holder.grid.setEnabled(false);
                            holder.grid.setVisibility(View.GONE);

                            loadCover(songs.get(0).getImage(), holder.cover1, 275);
                            break;
                        case 2:
                            holder.cover1.setEnabled(false);
                            holder.cover1.setVisibility(View.GONE);

                            loadCover(songs.get(0).getImage(), holder.cover2, 200);
                            loadCover(songs.get(1).getImage(), holder.cover3, 200);
                            loadCover(songs.get(1).getImage(), holder.cover4, 200);
                            loadCover(songs.get(0).getImage(), holder.cover5, 200);
                            break;
                        case 3:
                            holder.cover1.setEnabled(false);
                            holder.cover1.setVisibility(View.GONE);

                            loadCover(songs.get(0).getImage(), holder.cover2, 200);
                            loadCover(songs.get(1).getImage(), holder.cover3, 200);
                            loadCover(songs.get(2).getImage(), holder.cover4, 200);
                            loadCover(songs.get(0).getImage(), holder.cover5, 200);

                            break;
                        case 4:
                            holder.cover1.setEnabled(false);
                            holder.cover1.setVisibility(View.GONE);

                            loadCover(songs.get(0).getImage(), holder.cover2, 200);
                            loadCover(songs.get(1).getImage(), holder.cover3, 200);
                            loadCover(songs.get(2).getImage(), holder.cover4, 200);
                            loadCover(songs.get(3).getImage(), holder.cover5, 200);
                            break;
                        default:
                            holder.cover1.setEnabled(false);
                            holder.cover1.setVisibility(View.GONE);

                            loadCover(songs.get(0).getImage(), holder.cover2, 200);
                            loadCover(songs.get(1).getImage(), holder.cover3, 200);
                            loadCover(songs.get(2).getImage(), holder.cover4, 200);
                            loadCover(songs.get(3).getImage(), holder.cover5, 200);
                            break;
                    }
                } else {
                    // With no songs the grid is hidden, and cover1 shows a local drawable instead:
                    // black on low-RAM devices, ken_burns1 otherwise. The drawable is loaded
                    // without the memory cache.
                    holder.grid.setEnabled(false);
                    holder.grid.setVisibility(View.GONE);

                    App.getSharedPrefsKeyCacheAlbumArt();

                    int imageId = R.drawable.ken_burns1;
                    try {
                        if (App.isLowRamDevice()) {
                            imageId = android.R.color.black;
                        } else {
                            imageId = R.drawable.ken_burns1;
                        }

                        // Picasso failures here, including OutOfMemoryError, are logged, and the
                        // row keeps whatever cover1 showed before.
                        App.getPicasso()
                                .load(imageId)
                                .tag(sourceId)
                                .config(Bitmap.Config.RGB_565)
                                .placeholder(R.color.placeholder_color)
                                .error(imageId)
                                .skipMemoryCache()
                                .into(holder.cover1);
                    } catch (OutOfMemoryError eo) {
                        ErrorLogger.log(eo);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
                // Clearing songs after every bind means the next row starts empty unless its own
                // lookup succeeds.
                if (songs != null) {
                    songs.clear();
                }
            }
        }
    }

    /**
     * Empties and nulls both lists and drops the listener. Afterwards getItemCount returns 0 and
     * onBindViewHolder skips all work.
     */
    public final void release() {
        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }
        if (songs != null) {
            songs.clear();
            songs = null;
        }
        listener = null;
    }

    /**
     * Loads one cover with Picasso. A string starting with "http" loads as a URL scaled to the
     * given height, where width 0 keeps the aspect ratio. Any other string loads as a file path at
     * its own size. When App's album-art cache setting is false, the memory cache is skipped.
     * Errors show black on low-RAM devices, otherwise ken_burns1. A null image throws on
     * startsWith, and that exception is logged like any load failure.
     */
    private void loadCover(final String image, final ImageView cover, final int size) {
        try {
            int imageId = R.drawable.ken_burns1;
            if (image.startsWith("http")) {
                boolean mAlbumArtSharedPref = App.getSharedPrefsKeyCacheAlbumArt();

                if (mAlbumArtSharedPref) {
                    App.getPicasso()
                            .load(image)
                            .resize(0, size)
                            .config(Bitmap.Config.RGB_565)
                            .tag(sourceId)
                            .placeholder(R.color.placeholder_color)
                            .error(App.isLowRamDevice() ? android.R.color.black : imageId)
                            .into(cover);
                } else {
                    App.getPicasso()
                            .load(image)
                            .resize(0, size)
                            .config(Bitmap.Config.RGB_565)
                            .tag(sourceId)
                            .placeholder(R.color.placeholder_color)
                            .error(App.isLowRamDevice() ? android.R.color.black : imageId)
                            .skipMemoryCache()
                            .into(cover);
                }
            } else {
                boolean mAlbumArtSharedPref = App.getSharedPrefsKeyCacheAlbumArt();

                if (mAlbumArtSharedPref) {
                    App.getPicasso()
                            .load(new File(image))
                            .config(Bitmap.Config.RGB_565)
                            .tag(sourceId)
                            .placeholder(R.color.placeholder_color)
                            .error(App.isLowRamDevice() ? android.R.color.black : imageId)
                            .into(cover);
                } else {
                    App.getPicasso()
                            .load(new File(image))
                            .config(Bitmap.Config.RGB_565)
                            .tag(sourceId)
                            .placeholder(R.color.placeholder_color)
                            .error(App.isLowRamDevice() ? android.R.color.black : imageId)
                            .skipMemoryCache()
                            .into(cover);
                }
            }
        } catch (OutOfMemoryError eo) {
            ErrorLogger.log(eo);
        } catch (Exception e) {
            ErrorLogger.log(e);
        }
    }
}
