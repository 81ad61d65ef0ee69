/*
 * Holds the optional child views of any mixtape row layout and turns clicks on them into
 * OnItemActionListener calls carrying the row's layout position. Clicks on the image, quick-play
 * and quick-download views pass the clicked view's id as the action. The overflow button instead
 * opens a popup menu chosen by menuType and passes the selected item's id. The popup's
 * add_mixtape_to_queue entry is visible only while PlaybackController reports playing, buffering
 * or preparing.
 */
package com.mad.tihh.mixtapes.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.RecyclerView;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.DeviceUtils;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

public final class MixtapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
  /**
   * Each view field is null when the inflated layout lacks that id, because findViewById returns
   * null; callers check before use.
   */
  public final TextView isNewView;
  public final TextView timeRemainingView;
  public final TextView dhmView;
  public final TextView chartPositionView;
  public OnItemActionListener actionListener;
  public final TextView titleView;
  public final TextView subTitleView;
  public final TextView tracksView;
  public final ImageView imageView;
  public final ImageView sdcardView;
  public final ImageButton overflowButton;
  public final ImageButton quickPlayButton;
  public final ImageButton quickDownloadButton;

  /**
   * Set from the adapter's listType; it selects which popup menu resource the overflow button
   * inflates.
   */
  private int menuType;

  public MixtapeViewHolder(int menuType, View view, OnItemActionListener actionListener) {
    super(view);

    this.menuType = menuType;
    this.actionListener = actionListener;

    isNewView = (TextView) view.findViewById(R.id.is_new);
    timeRemainingView = (TextView) view.findViewById(R.id.time_remaining);
    dhmView = (TextView) view.findViewById(R.id.dhm);
    chartPositionView = (TextView) view.findViewById(R.id.chart_position);
    titleView = (TextView) view.findViewById(R.id.title);
    subTitleView = (TextView) view.findViewById(R.id.sub_title);
    tracksView = (TextView) view.findViewById(R.id.tracks);
    imageView = (ImageView) view.findViewById(R.id.image);
    // Only the image and the three buttons get this click listener; the text views have none.
    if (imageView != null) {
      imageView.setOnClickListener(this);
    }

    sdcardView = (ImageView) view.findViewById(R.id.sdcard);

    overflowButton = (ImageButton) view.findViewById(R.id.overflow);

    if (overflowButton != null) {
      overflowButton.setFocusable(false);
      overflowButton.setFocusableInTouchMode(false);
      overflowButton.setOnClickListener(this);
    }

    quickPlayButton = (ImageButton) view.findViewById(R.id.quickplay);

    if (quickPlayButton != null) {
      quickPlayButton.setFocusable(false);
      quickPlayButton.setFocusableInTouchMode(false);
      quickPlayButton.setOnClickListener(this);
    }

    quickDownloadButton = (ImageButton) view.findViewById(R.id.quickdownload);

    if (quickDownloadButton != null) {
      quickDownloadButton.setFocusable(false);
      quickDownloadButton.setFocusableInTouchMode(false);
      quickDownloadButton.setOnClickListener(this);
    }
  }

  @Override
  public final void onClick(View view) {
    if (view.getId() == R.id.overflow) {
      final Context context = view.getContext();
      // Captured before the menu opens, so the callback reports the position at click time even if
      // the row moves before an item is chosen.
      final int layoutPosition = getLayoutPosition();

      // The support-library popup, themed through ContextThemeWrapper, is used only below API 14
      // when DeviceUtils reports no native popup support; every other case uses the framework
      // PopupMenu.
      if (Build.VERSION.SDK_INT < 14 && !DeviceUtils.supportsNativePopupMenu()) {
        if (Build.VERSION.SDK_INT < 14) {
          try {
            android.support.v7.widget.PopupMenu popup = new android.support.v7.widget.PopupMenu(new ContextThemeWrapper(context, R.style.popupMenuStyle), view);

            // List type 76576 and 86576 show the songs menu, 80000 the favourites menu, 200000 the
            // local mixtapes menu, and all others the network mixtapes menu.
            switch (menuType) {
              case 76576:
                popup.getMenuInflater().inflate(R.menu.popup_menu_songs, popup.getMenu());
                break;
              case 80000:
                popup.getMenuInflater().inflate(R.menu.popup_menu_favourites, popup.getMenu());
                break;
              case 86576:
                popup.getMenuInflater().inflate(R.menu.popup_menu_songs, popup.getMenu());
                break;
              case 200000:
                popup.getMenuInflater().inflate(R.menu.popup_menu_mixtapes_local, popup.getMenu());
                break;
              default:
                popup.getMenuInflater().inflate(R.menu.popup_menu_mixtapes_network, popup.getMenu());
            }

            if (PlaybackController.isPlaying() || PlaybackController.isBuffering() || PlaybackController.isPreparing()) {
              Menu aMenu = popup.getMenu();
              // findItem returns null in menus without add_mixtape_to_queue; the resulting
              // exception is swallowed so the popup still shows.
              try {
                aMenu.findItem(R.id.add_mixtape_to_queue).setVisible(true);
              } catch (Exception e) {
              }
            } else {
              Menu aMenu = popup.getMenu();
              try {
                aMenu.findItem(R.id.add_mixtape_to_queue).setVisible(false);
              } catch (Exception e) {
              }
            }

            popup.setOnMenuItemClickListener(new android.support.v7.widget.PopupMenu.OnMenuItemClickListener() {
              @Override
              public final boolean onMenuItemClick(MenuItem item) {
                // Returning true marks the menu click as handled.
                actionListener.onItemAction(layoutPosition, item.getItemId());
                return true;
              }
            });

            popup.show();
          } catch (Exception e) {
            ErrorLogger.log(e);
          } catch (NoClassDefFoundError e) {
            ErrorLogger.log(e);
          }
        }
      } else {
        try {
          PopupMenu popup = new PopupMenu(context, view);

          switch (menuType) {
            case 76576:
              popup.getMenuInflater().inflate(R.menu.popup_menu_songs, popup.getMenu());
              break;
            case 80000:
              popup.getMenuInflater().inflate(R.menu.popup_menu_favourites, popup.getMenu());
              break;
            case 86576:
              popup.getMenuInflater().inflate(R.menu.popup_menu_songs, popup.getMenu());
              break;
            case 200000:
              popup.getMenuInflater().inflate(R.menu.popup_menu_mixtapes_local, popup.getMenu());
              break;
            default:
              popup.getMenuInflater().inflate(R.menu.popup_menu_mixtapes_network, popup.getMenu());
          }

          if (PlaybackController.isPlaying() || PlaybackController.isBuffering() || PlaybackController.isPreparing()) {
            Menu aMenu = popup.getMenu();
            try {
              aMenu.findItem(R.id.add_mixtape_to_queue).setVisible(true);
            } catch (Exception e) {
            }
          } else {
            Menu aMenu = popup.getMenu();
            try {
              aMenu.findItem(R.id.add_mixtape_to_queue).setVisible(false);
            } catch (Exception e) {
            }
          }

          popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
              actionListener.onItemAction(layoutPosition, item.getItemId());
              return true;
            }
          });

          popup.show();
        } catch (Exception e) {
          ErrorLogger.log(e);
        } catch (NoClassDefFoundError e) {
          ErrorLogger.log(e);
        }
      }
    } else {
      // For all other clickable views, the view id itself is the action (for example
      // R.id.quickplay), which the adapter forwards as menuItemId.
      actionListener.onItemAction(getLayoutPosition(), view.getId());
    }
  }
}
