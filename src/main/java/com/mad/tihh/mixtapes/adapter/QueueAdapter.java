/*
 * Shows the play queue as RecyclerView rows with title, artist, artwork and an indicator on rows
 * matching the current playing or paused track. setNowPlaying records a mode plus a title and
 * album, then rebinds every row. onBindViewHolder compares each item's title and album with them,
 * ignoring case, to choose which indicator to show. Row clicks become ProgressListener.onProgress
 * calls with sourceId 0. QueueTouchCallback reorders and removes entries of the public items list
 * directly.
 */
package com.mad.tihh.mixtapes.adapter;

import android.annotation.SuppressLint;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.DelayedHandler;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public final class QueueAdapter extends RecyclerView.Adapter {

    public List<MusicPlayerFeed> items;
    public ProgressListener listener;
    int sourceId;
    /**
     * The start of the now-playing animation is posted through this handler rather than run inside
     * onBindViewHolder.
     */
    private DelayedHandler executor = new DelayedHandler();
    /**
     * These start as "none" so the equalsIgnoreCase calls in onBindViewHolder have non-null
     * receivers before setNowPlaying is first called.
     */
    private String playingTitle = "none", playingAlbum = "none";
    private String pausedAlbum = "none", pausedTitle = "none";
    /**
     * 0 compares rows with the playing pair and 1 with the paused pair. Any other value hides both
     * indicators on every row.
     */
    private int mode = 0;

    public QueueAdapter(ProgressListener listener) {
        super();
        this.listener = listener;
        sourceId = 0;
        items = new ArrayList<>();
    }

    @Override
    public final int getItemCount() {
        return items != null ? items.size() : 0;
    }

    /**
     * Notifies the view only when there was something to remove. Any exception thrown by the
     * notification is swallowed.
     */
    public final void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
            try {
                notifyDataSetChanged();
            } catch (Exception ignored) {

            }
        }
    }

    @Override
    public final QueueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater li = LayoutInflater.from(parent.getContext());
        View view = li.inflate(R.layout.row_item_playlist_que, parent, false);
        // Clicks are forwarded only while a listener is set. An exception thrown by the listener
        // is logged instead of propagating into click dispatch.
        return new QueueViewHolder(sourceId, view, new QueueItemListener() {
            public void onQueueItemAction(int i, int key) {
                if (listener != null) {
                    try {
                        listener.onProgress(sourceId, i, key);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        });
    }

    @SuppressLint("NewApi")
    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        final QueueViewHolder holder = (QueueViewHolder) viewHolder;

        if (items != null) {
            if (holder.title != null) {
                holder.title.setText(items.get(i).getTitle());
            }

            if (holder.artist != null) {
                holder.artist.setText(items.get(i).getArtist());
            }

            // Finding the flipper is taken to mean both indicator views exist. Both are hidden
            // first so a recycled row drops any earlier indicator, then at most one is shown
            // again.
            if (holder.flipper != null) {
                if (holder.nowPlaying.getVisibility() != View.GONE) {
                    holder.nowPlaying.setVisibility(View.GONE);
                }
                if (holder.nowPaused.getVisibility() != View.GONE) {
                    holder.nowPaused.setVisibility(View.GONE);
                }

                switch (mode) {
                    case 0:
                        // A match needs both title and album. For example, playing "Intro"/"Tape"
                        // matches an item titled "intro" on album "TAPE"; other titles on the same
                        // album do not match.
                        if (playingTitle.equalsIgnoreCase(items.get(i).getTitle()) &&
                                playingAlbum.equalsIgnoreCase(items.get(i).getAlbumTitle())) {
                            if (holder.nowPlaying.getVisibility() != View.VISIBLE) {
                                holder.nowPlaying.setVisibility(View.VISIBLE);
                            }

                            if (holder.flipper.getDisplayedChild() != 0) {
                                holder.flipper.setDisplayedChild(0);
                            }
                            if (holder.nowPaused.getVisibility() != View.GONE) {
                                holder.nowPaused.setVisibility(View.GONE);
                            }

                            // The animation start and the brand colour are applied later through
                            // executor, after the row's visibility and flipper state are set.
                            executor.post(new Runnable() {
                                public void run() {
                                    holder.nowPlaying.startAnimation();
                                    holder.nowPlaying.setColor(holder.itemView.getContext().getResources().getColor(R.color.brand_color_solid));
                                }
                            });
                        }
                        break;
                    case 1:
                        if (pausedTitle.equalsIgnoreCase(items.get(i).getTitle()) &&
                                pausedAlbum.equalsIgnoreCase(items.get(i).getAlbumTitle())) {

                            if (holder.nowPaused.getVisibility() != View.VISIBLE) {
                                holder.nowPaused.setVisibility(View.VISIBLE);
                            }

                            holder.nowPaused.setColor(holder.itemView.getContext().getResources().getColor(R.color.brand_color_solid));

                            // Paused rows show flipper child 1 and playing rows child 0. Each is
                            // set only when it differs from the current one.
                            if (holder.flipper.getDisplayedChild() != 1) {
                                holder.flipper.setDisplayedChild(1);
                            }

                            if (holder.nowPlaying.getVisibility() != View.GONE) {
                                holder.nowPlaying.setVisibility(View.GONE);
                            }
                        }
                        break;
                    default:
                        if (holder.nowPlaying.getVisibility() != View.GONE) {
                            holder.nowPlaying.setVisibility(View.GONE);
                        }

                        if (holder.nowPaused.getVisibility() != View.GONE) {
                            holder.nowPaused.setVisibility(View.GONE);
                        }
                        break;
                }
            }

            // Artwork starting with "http" loads as a URL and other non-empty values as a file
            // path. Empty values load the black colour. Every case is center-cropped to 150 by 150
            // with black as placeholder and error image.
            if (holder.artwork != null) {
                if (!TextUtils.isEmpty(items.get(i).getImage())) {
                    if (items.get(i).getImage().startsWith("http")) {
                        try {
                            App.getPicasso().load(items.get(i).getImage())
                                    .placeholder(android.R.color.black)
                                    .error(android.R.color.black)
                                    .centerCrop()
                                    .resize(150, 150)
                                    .into(holder.artwork);
                        } catch (OutOfMemoryError eo) {
                            ErrorLogger.log(eo);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    } else {
                        try {
                            App.getPicasso().load(new File(items.get(i).getImage()))
                                    .placeholder(android.R.color.black)
                                    .error(android.R.color.black)
                                    .centerCrop()
                                    .resize(150, 150)
                                    .into(holder.artwork);
                        } catch (OutOfMemoryError eo) {
                            ErrorLogger.log(eo);
                        } catch (Exception e) {
                            ErrorLogger.log(e);
                        }
                    }
                } else {
                    try {
                        App.getPicasso().load(android.R.color.black)
                                .placeholder(android.R.color.black)
                                .error(android.R.color.black)
                                .centerCrop()
                                .resize(150, 150)
                                .into(holder.artwork);
                    } catch (OutOfMemoryError eo) {
                        ErrorLogger.log(eo);
                    } catch (Exception e) {
                        ErrorLogger.log(e);
                    }
                }
            }
        }
    }

    /**
     * The mode is stored even when it is neither 0 nor 1, and only the pair for the given mode
     * changes. For example, setNowPlaying(1, "A", "B") leaves the playing pair untouched. Every
     * row is then rebound over the full list range.
     */
    public final void setNowPlaying(int newMode, String title, String album) {
        try {
            mode = newMode;
            switch (mode) {
                case 0:
                    playingTitle = title;
                    playingAlbum = album;
                    break;
                case 1:
                    pausedTitle = title;
                    pausedAlbum = album;
                    break;
            }
        } catch (Exception ignored) {
        }
        notifyItemRangeChanged(0, items.size());
    }
}
