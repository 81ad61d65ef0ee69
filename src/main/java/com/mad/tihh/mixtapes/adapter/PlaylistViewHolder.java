/*
 * Holds the views of one playlist row and turns the user's clicks into PlaylistItemListener calls
 * that carry the row's layout position and an id. Clicks on the cover grid or on the first cover
 * pass the clicked view's own id. The overflow button instead opens a popup menu inflated from
 * popup_menu_playlist and passes the id of the chosen menu item. The framework PopupMenu is used
 * when the API level is 14 or higher or DeviceUtils reports native support; otherwise the
 * support-library PopupMenu is used.
 */
package com.mad.tihh.mixtapes.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.utils.DeviceUtils;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

public final class PlaylistViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public final TextView titleView, subtitleView, tracksView;
    public final GridLayout grid;
    public final ImageView cover1, cover2, cover3, cover4, cover5;
    public final ImageButton overflowButton;
    /**
     * Receives every click result. It is set once in the constructor and called without a null
     * check.
     */
    public PlaylistItemListener listener;
    private int sourceId;

    public PlaylistViewHolder(int type, View itemView, PlaylistItemListener listener) {
        super(itemView);
        this.listener = listener;
        sourceId = type;

        grid = (GridLayout) itemView.findViewById(R.id.grid);
        // Only the grid, the first cover and the overflow button route clicks to onClick. cover2
        // to cover5 have no click listener, so taps on single tiles are not reported.
        grid.setOnClickListener(this);

        titleView = (TextView) itemView.findViewById(R.id.title);

        subtitleView = (TextView) itemView.findViewById(R.id.sub_title);

        // Tracks
        tracksView = (TextView) itemView.findViewById(R.id.tracks);

        cover1 = (ImageView) itemView.findViewById(R.id.image);
        cover1.setOnClickListener(this);
        cover2 = (ImageView) itemView.findViewById(R.id.image1);

        cover3 = (ImageView) itemView.findViewById(R.id.image2);

        cover4 = (ImageView) itemView.findViewById(R.id.image3);

        cover5 = (ImageView) itemView.findViewById(R.id.image4);

        overflowButton = (ImageButton) itemView.findViewById(R.id.overflow);
        // A layout may have no overflow button, so it is wired only when findViewById finds it.
        // When present, it is made non-focusable in both normal and touch mode before its click
        // listener is set.
        if (overflowButton != null) {
            overflowButton.setFocusable(false);
            overflowButton.setFocusableInTouchMode(false);
            overflowButton.setOnClickListener(this);
        }
    }

    @Override
    public final void onClick(View view) {
        if (view.getId() == R.id.overflow) {
            final Context context = view.getContext();
            // The position is captured when the button is pressed. The menu callback therefore
            // reports that row even if the list has shifted by the time an item is chosen.
            final int listIndex = getLayoutPosition();
            // On API 14 and above this check is always true, so the support-library branch below
            // runs only on older devices where DeviceUtils reports no native popup.
            if (Build.VERSION.SDK_INT >= 14 || DeviceUtils.supportsNativePopupMenu()) {
                // Framework popup menu
                try {
                    final PopupMenu popup = new PopupMenu(context, view);
                    popup.getMenuInflater().inflate(R.menu.popup_menu_playlist, popup.getMenu());
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem item) {
                            listener.onPlaylistItemAction(listIndex, item.getItemId());
                            return true;
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } catch (NoClassDefFoundError weired) {
                    ErrorLogger.log(weired);
                }
            } else if (Build.VERSION.SDK_INT < 14) {
                // Support library popup menu below API 14
                try {
                    // The ContextThemeWrapper applies popupMenuStyle to the support popup. The
                    // menu resource and the callback are the same as in the framework branch.
                    final android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(new ContextThemeWrapper(context, R.style.popupMenuStyle), view);
                    popup.getMenuInflater().inflate(R.menu.popup_menu_playlist, popup.getMenu());
                    popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(final MenuItem item) {
                            listener.onPlaylistItemAction(listIndex, item.getItemId());
                            return true;
                        }
                    });
                    popup.show();
                } catch (Exception e) {
                    ErrorLogger.log(e);
                } catch (NoClassDefFoundError weired) {
                    ErrorLogger.log(weired);
                }
            }
        } else {
            // Any other clicked view reports its own view id as the key. Here that means the grid
            // or the first cover.
            listener.onPlaylistItemAction(getLayoutPosition(), view.getId());
        }

    }
}
