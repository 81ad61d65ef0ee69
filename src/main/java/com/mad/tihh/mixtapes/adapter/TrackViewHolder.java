/*
 * Holds the views of one header, track or footer row and turns clicks on them into actions for a
 * TrackActionListener. The constructor looks up every known view id, so views the inflated layout
 * lacks stay null, and the adapter's null checks decide what gets bound. A click on the row
 * container reports the container's id. A click on the overflow button opens a popup menu chosen
 * by source type and reports the picked item's id. Both report the layout position minus one,
 * which removes the header slot.
 */
package com.mad.tihh.mixtapes.adapter;

import android.content.Context;
import android.os.Build;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.DeviceUtils;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.widget.NowPlayingIndicatorView;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;

public final class TrackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Fixed per holder at creation; it selects the overflow menu resource.
     */
    private int sourceType;
    public FrameLayout parentLayout;
    public LinearLayout container;
    public SafeViewFlipper trackFlipper;
    public SafeViewFlipper fabFlipper;
    public TextView trackNumberView;
    public TextView titleView;
    public TextView artistView;
    public RelativeLayout headerParent;
    public ImageView smallImageView;
    public TextView headerTitleView;
    public TextView headerArtistView;
    public ImageButton overflowButton;
    public FloatingActionButton playFab;
    public FloatingActionButton downloadFab;
    public NowPlayingIndicatorView nowPlayingView;
    public NowPlayingIndicatorView nowPausedView;
    /**
     * Set by the adapter, which forwards each action to its ProgressListener.
     */
    public TrackActionListener listener;

    public TrackViewHolder(int sourceType, View view, TrackActionListener listener) {
        super(view);
        this.sourceType = sourceType;
        this.listener = listener;
        // findViewById returns null for ids absent from this layout, so only views that exist get
        // this holder as click listener.
        container = (LinearLayout) view.findViewById(R.id.container);

        if (container != null) {
            container.setOnClickListener(this);
        }

        parentLayout = (FrameLayout) view.findViewById(R.id.parent);
        headerParent = (RelativeLayout) view.findViewById(R.id.header_parent);
        trackFlipper = (SafeViewFlipper) view.findViewById(R.id.track_layout);
        fabFlipper = (SafeViewFlipper) view.findViewById(R.id.fab_layout);
        trackNumberView = (TextView) view.findViewById(R.id.track_number);
        titleView = (TextView) view.findViewById(R.id.title);
        artistView = (TextView) view.findViewById(R.id.artist);
        headerTitleView = (TextView) view.findViewById(R.id.header_title);
        smallImageView = (ImageView) view.findViewById(R.id.small_image);
        headerArtistView = (TextView) view.findViewById(R.id.header_artist);
        overflowButton = (ImageButton) view.findViewById(R.id.overflow);

        if (overflowButton != null) {
            overflowButton.setOnClickListener(this);
            overflowButton.setFocusable(false);
            overflowButton.setFocusableInTouchMode(false);
        }
        playFab = (FloatingActionButton) view.findViewById(R.id.fab_play);
        downloadFab = (FloatingActionButton) view.findViewById(R.id.fab_download);
        nowPlayingView = (NowPlayingIndicatorView) view.findViewById(R.id.now_playing);
        nowPausedView = (NowPlayingIndicatorView) view.findViewById(R.id.now_paused);

        if (nowPausedView != null) {
            nowPausedView.resetBars();
        }
    }

    @Override
    public final void onClick(View view) {
        // Only the container and the overflow button register this holder here. Overflow clicks
        // open a menu; any other click reports the view id at once.
        if (view.getId() == R.id.overflow) {
            final Context context = view.getContext();
            // Captured before the menu opens, so the reported position is the row's position at
            // the moment of the tap, even if the list shifts before an item is picked.
            final int layoutPosition = getLayoutPosition();
            // Below API 14 on devices without native popup menus, the support PopupMenu is used
            // with the popupMenuStyle theme; otherwise the framework PopupMenu.
            if (Build.VERSION.SDK_INT < 14 && !DeviceUtils.supportsNativePopupMenu()) {
                if (Build.VERSION.SDK_INT < 14) {
                    try {
                        android.support.v7.widget.PopupMenu popup =
                                new android.support.v7.widget.PopupMenu(
                                        new ContextThemeWrapper(context, R.style.popupMenuStyle),
                                        view);
                        // Same source-type-to-menu mapping as the framework branch below; the two
                        // must be kept in step when a type is added.
                        switch (sourceType) {
                            case 200000:
                                popup.getMenuInflater().inflate(R.menu.popup_menu_local, popup.getMenu());
                                break;
                            case 9000000:
                                popup.getMenuInflater()
                                        .inflate(R.menu.popup_menu_playlist_tracklist, popup.getMenu());
                                break;
                            default:
                                popup.getMenuInflater().inflate(R.menu.popup_menu_network, popup.getMenu());
                                break;
                        }
                        // The queue entry shows only while playback is playing, buffering or
                        // preparing. findItem returns null when the inflated menu has no such
                        // item, and the resulting exception is swallowed, so menus without the
                        // entry still open.
                        if (PlaybackController.isPlaying()
                                || PlaybackController.isBuffering()
                                || PlaybackController.isPreparing()) {
                            Menu menu = popup.getMenu();
                            try {
                                menu.findItem(R.id.add_song_to_queue).setVisible(true);
                            } catch (Exception ignored) {
                            }
                        } else {
                            Menu menu = popup.getMenu();
                            try {
                                menu.findItem(R.id.add_song_to_queue).setVisible(false);
                            } catch (Exception ignored) {
                            }
                        }
                        popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public final boolean onMenuItemClick(MenuItem item) {
                                // Minus one removes the header slot: layout position 1 reports
                                // track 0, the index removeTrack expects.
                                listener.onItemAction(layoutPosition - 1, item.getItemId());
                                return true;
                            }
                        });
                        popup.show();
                    } catch (Exception e) {
                        // NoClassDefFoundError is an Error, so it needs its own catch beside
                        // Exception; either failure is logged and no menu appears.
                        ErrorLogger.log(e);
                    } catch (NoClassDefFoundError err) {
                        ErrorLogger.log(err);
                    }
                }
            } else {
                try {
                    PopupMenu menu = new PopupMenu(context, view);
                    switch (sourceType) {
                        case 200000:
                            menu.getMenuInflater().inflate(R.menu.popup_menu_local, menu.getMenu());
                            break;
                        case 9000000:
                            menu.getMenuInflater().inflate(R.menu.popup_menu_playlist_tracklist,
                                    menu.getMenu());
                            break;
                        default:
                            menu.getMenuInflater().inflate(R.menu.popup_menu_network, menu.getMenu());
                            break;
                    }
                    // Same queue-entry rule as the support branch above.
                    if (PlaybackController.isPlaying()
                            || PlaybackController.isBuffering()
                            || PlaybackController.isPreparing()) {
                        Menu menuItem = menu.getMenu();
                        try {
                            menuItem.findItem(R.id.add_song_to_queue).setVisible(true);
                        } catch (Exception ignored) {
                        }
                    } else {
                        Menu menuItem = menu.getMenu();
                        try {
                            menuItem.findItem(R.id.add_song_to_queue).setVisible(false);
                        } catch (Exception ignored) {
                        }
                    }
                    menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public final boolean onMenuItemClick(MenuItem item) {
                            listener.onItemAction(layoutPosition - 1, item.getItemId());
                            return true;
                        }
                    });
                    menu.show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } catch (NoClassDefFoundError err) {
                    ErrorLogger.log(err);
                }
            }
        } else {
            // For a container click the action id is the container's own view id.
            listener.onItemAction(getLayoutPosition() - 1, view.getId());
        }
    }
}
