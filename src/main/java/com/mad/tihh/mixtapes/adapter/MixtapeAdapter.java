/*
 * Binds a list of MusicPlayerFeed items to RecyclerView rows whose layout, image sizing,
 * highlighting and popup menu depend on an integer listType fixed at construction. getItemViewType
 * picks a header, cell or loading-footer row by position. onCreateViewHolder inflates the layout
 * for that view type and listType and routes every holder action to the ProgressListener.
 * onBindViewHolder then fills only those child views the inflated layout contains. The adapter
 * owns a copy of the feed list: removeItem, removeLoadingFooter and release change it, and after
 * release the list is null, so the item count becomes zero.
 */
package com.mad.tihh.mixtapes.adapter;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MixtapeAdapter extends RecyclerView.Adapter {
  /**
   * Never assigned in this class; release clears it and sets it to null along with feeds.
   */
  public ArrayList<MusicPlayerFeed> backupFeeds;
  public ProgressListener listener;
  public ArrayList<MusicPlayerFeed> feeds;
  public ArrayList<MusicPlayerFeed> newFeeds;
  /**
   * When true and listType is one of the paged types tested in getItemViewType, the last position
   * is drawn as the loading row (view type 0); removeLoadingFooter sets it back to false.
   */
  public boolean hasLoadingFooter = false;
  /**
   * Selects the layouts, image loading parameters, highlighting and popup menu. It is also the
   * Picasso request tag and the first argument passed to ProgressListener.onProgress.
   */
  public int listType = 0;

  /**
   * Compiled as a case-insensitive regular expression by highlightMatches; when null or empty, the
   * title and subtitle highlighting is skipped.
   */
  private String searchQuery = null;
  private int sectionId = 0;

  /**
   * Copies whatever list the WeakReference still holds, so later changes to the caller's list do
   * not reach the adapter. If the referent has already been collected, get() returns null and the
   * ArrayList copy constructor throws NullPointerException.
   */
  public MixtapeAdapter(WeakReference<ArrayList<MusicPlayerFeed>> feeds, int listType, ProgressListener listener, int sectionId) {
    this.listener = listener;
    this.feeds = new ArrayList<>(feeds.get());
    this.listType = listType;

    this.sectionId = sectionId;
  }

  /**
   * Same as the other constructor, plus the query used to highlight matches in the search list
   * types.
   */
  public MixtapeAdapter(WeakReference<ArrayList<MusicPlayerFeed>> feeds, int listType, ProgressListener listener, String searchQuery, int sectionId) {
    this.listener = listener;
    this.feeds = new ArrayList<>(feeds.get());
    this.listType = listType;
    this.searchQuery = searchQuery;

    this.sectionId = sectionId;
  }

  @Override
  public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    // view stays null for any viewType other than 0, 1 or 2, but getItemViewType only returns
    // those three values.
    View view = null;
    switch (viewType) {
      case 0:
        view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_mixtape_list_loading, viewGroup, false);
        break;
      case 1:
        // Header layout per listType: 100000 and 90000 use the upcoming header, 30 uses the
        // featured layout (the same one as its cells), 50000 and 20000 use the charts header, and
        // all others use the generic header.
        view = (listType == 100000 || listType == 90000)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_upcoming_mixtape_list_header, viewGroup, false)
                : (listType == 30)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_featured_mixtape_list, viewGroup, false)
                : (listType == 50000 || listType == 20000)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_charts_list_header, viewGroup, false)
                : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_mixtape_list_header, viewGroup, false);
        break;
      case 2:
        view = (listType == 100000 || listType == 90000)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_upcoming_mixtape_list_cell, viewGroup, false)
                : (listType == 30)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_featured_mixtape_list, viewGroup, false)
                : (listType == 50000 || listType == 20000)
                ? LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_charts_list_cell, viewGroup, false)
                : LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_mixtape_list_cell, viewGroup, false);
        break;
    }

    // The holder receives listType as its menuType, so its popup menu matches this list.
    // Exceptions thrown by the listener are logged here and never reach the click handler.
    return new MixtapeViewHolder(listType, view, new OnItemActionListener() {
      @Override
      public final void onItemAction(int position, int menuItemId) {
        if (listener != null) {
          try {
            listener.onProgress(listType, position, menuItemId);
          } catch (Exception e) {
            ErrorLogger.log(e);
          }
        }
      }
    });
  }

  @Override
  public final void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
    // The cast always succeeds because onCreateViewHolder only creates MixtapeViewHolder
    // instances.
    MixtapeViewHolder viewHolder = (MixtapeViewHolder) holder;


    // Each view is null-checked below because each layout variant contains only some of the
    // holder's views.
    if (feeds != null) {
      if (listType == 100000 || listType == 90000) {
        if (viewHolder.timeRemainingView != null) {
          // Selected state follows visibility; a TextView only runs its marquee scrolling while
          // selected.
          if (viewHolder.timeRemainingView.getVisibility() == View.VISIBLE) {
            viewHolder.timeRemainingView.setSelected(true);
          } else {
            viewHolder.timeRemainingView.setSelected(false);
          }
          // A null upcoming date shows the coming_soon string instead of a countdown.
          if (feeds.get(i).getUpcoming() != null) {
            viewHolder.timeRemainingView.setText(getCountdownTime(feeds.get(i).getUpcoming()));
          } else {
            viewHolder.timeRemainingView.setText(viewHolder.itemView.getContext().getString(R.string.coming_soon));
          }
        }

        if (viewHolder.dhmView != null) {
          viewHolder.dhmView.setText("D:H:M");
        }
      }

      if (viewHolder.titleView != null) {
        // Title highlighting applies only to listType 4000000, while the subtitle highlighting
        // below also covers 2000000.
        if (listType == 4000000 && !TextUtils.isEmpty(searchQuery)) {
          highlightMatches(viewHolder.titleView, feeds.get(i).getTitle(), searchQuery);
        } else {
          viewHolder.titleView.setText(feeds.get(i).getTitle());
        }
      }

      if (viewHolder.chartPositionView != null) {
        // Chart rank is the 1-based adapter position; position 0 shows "#1", position 9 shows
        // "#10".
        viewHolder.chartPositionView.setText("#" + String.valueOf(i + 1));
      }

      if (viewHolder.isNewView != null) {
        if (feeds.get(i).getIsNew()) {
          viewHolder.isNewView.setVisibility(View.VISIBLE);
        } else {
          viewHolder.isNewView.setVisibility(View.GONE);
        }
      }

      if (viewHolder.quickPlayButton != null) {
        if (feeds.get(i).isQuickPlayEnabled()) {
          viewHolder.quickPlayButton.setVisibility(View.VISIBLE);
        } else {
          viewHolder.quickPlayButton.setVisibility(View.GONE);
        }
      }

      if (viewHolder.quickDownloadButton != null) {
        if (feeds.get(i).isQuickDownloadEnabled()) {
          viewHolder.quickDownloadButton.setVisibility(View.VISIBLE);
        } else {
          viewHolder.quickDownloadButton.setVisibility(View.GONE);
        }
      }

      if (viewHolder.subTitleView != null) {
        // The subtitle prefers the artist and falls back to the DJ. When both are empty it is
        // hidden, except for listType 30, where it keeps whatever visibility it already had.
        if (!TextUtils.isEmpty(feeds.get(i).getArtist())) {
          if ((listType == 2000000 || listType == 4000000) && !TextUtils.isEmpty(searchQuery)) {
            highlightMatches(viewHolder.subTitleView, feeds.get(i).getArtist(), searchQuery);
          } else {
            if (viewHolder.subTitleView != null) {
              viewHolder.subTitleView.setText(feeds.get(i).getArtist());
            }
          }

          if (viewHolder.subTitleView != null) {
            if (viewHolder.subTitleView.getVisibility() != View.VISIBLE) {
              viewHolder.subTitleView.setVisibility(View.VISIBLE);
            }
          }
        } else {
          if (!TextUtils.isEmpty(feeds.get(i).getDj())) {
            if ((listType == 2000000 || listType == 4000000) && !TextUtils.isEmpty(searchQuery)) {
              highlightMatches(viewHolder.subTitleView, feeds.get(i).getDj(), searchQuery);
            } else {
              viewHolder.subTitleView.setText(feeds.get(i).getDj());
            }

            if (viewHolder.subTitleView.getVisibility() != View.VISIBLE) {
              viewHolder.subTitleView.setVisibility(View.VISIBLE);
            }
          } else {
            if (viewHolder.subTitleView != null) {
              if (viewHolder.subTitleView.getVisibility() != View.GONE && listType != 30) {
                viewHolder.subTitleView.setVisibility(View.GONE);
              }
            }
          }
        }
      }

      if (viewHolder.imageView != null) {
        if (listType == 3000000) {
          // For listType 3000000, rows with track search hits get a dark overlay on the image and
          // their matching track names highlighted. Rows without hits clear both the overlay and
          // the text, so a recycled holder does not keep the previous row's overlay or text.
          ArrayList<String> tracksResultlist = feeds.get(i).getTrackSearchResult();

          if (tracksResultlist != null && tracksResultlist.size() > 0) {
            viewHolder.imageView.setColorFilter(viewHolder.itemView.getContext().getResources().getColor(R.color.black_tranparent_70), PorterDuff.Mode.SRC_ATOP);

            // Joins the hits one per line; for example ["a", "b"] becomes "a\nb\n", and one more
            // "\n" is appended when it is passed to highlightMatches.
            String aKeywordSearchFound = "";
            for (String aKeywordFound : tracksResultlist) {
              aKeywordSearchFound += aKeywordFound + "\n";
            }

            highlightMatches(viewHolder.tracksView, aKeywordSearchFound + "\n", searchQuery);
          } else {
            viewHolder.imageView.clearColorFilter();
            if (viewHolder.tracksView != null) {
              viewHolder.tracksView.setText("");
            }
          }
        }

        // listType 200000 loads artwork from a local file path. resize(0, 260) scales the image to
        // 260 pixels high and keeps its aspect ratio, and RGB_565 uses half the memory per pixel
        // of ARGB_8888.
        if (listType == 200000) {
          if (viewHolder.sdcardView != null) {
            if (feeds.get(i).getIsOnSdcard()) {
              viewHolder.sdcardView.setVisibility(View.VISIBLE);
            } else {
              viewHolder.sdcardView.setVisibility(View.GONE);
            }
          }

          // When the cache-album-art preference is off, the request bypasses Picasso's memory
          // cache through skipMemoryCache.
          if (App.getSharedPrefsKeyCacheAlbumArt()) {
            try {
              App.getPicasso().load(new File(feeds.get(i).getImage())).config(Bitmap.Config.RGB_565).tag(listType).resize(0, 260).placeholder(R.color.placeholder_color).into(viewHolder.imageView);
            } catch (OutOfMemoryError e) {
              ErrorLogger.log(e);
            } catch (Exception e) {
              ErrorLogger.log(e);
            }
          } else {
            try {
              App.getPicasso().load(new File(feeds.get(i).getImage())).config(Bitmap.Config.RGB_565).tag(listType).resize(0, 260).placeholder(R.color.placeholder_color).skipMemoryCache().into(viewHolder.imageView);
            } catch (OutOfMemoryError e) {
              ErrorLogger.log(e);
            } catch (Exception e) {
              ErrorLogger.log(e);
            }
          }
        } else {
          String thumbnail = "";

          // The preference chooses the full image URL over the small one. An empty result skips
          // image loading for this row entirely.
          if (App.getSharedPrefsKeyAlbumArtResolution()) {
            thumbnail = feeds.get(i).getImage();
          } else {
            thumbnail = feeds.get(i).getSmallImage();
          }

          if (!TextUtils.isEmpty(thumbnail)) {
            // Upcoming lists darken the artwork, use black while loading and on error, and scale
            // to 275 pixels wide.
            if (listType == 100000 || listType == 90000) {
              viewHolder.imageView.setColorFilter(viewHolder.itemView.getContext().getResources().getColor(R.color.black_tranparent_70), PorterDuff.Mode.SRC_ATOP);
              try {
                if (App.getSharedPrefsKeyCacheAlbumArt()) {
                  App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).placeholder(android.R.color.black).error(android.R.color.black).resize(275, 0).tag(listType).into(viewHolder.imageView);
                } else {
                  App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).placeholder(android.R.color.black).error(android.R.color.black).resize(275, 0).tag(listType).skipMemoryCache().into(viewHolder.imageView);
                }
              } catch (OutOfMemoryError e) {
                ErrorLogger.log(e);
              } catch (Exception e) {
                ErrorLogger.log(e);
              }
            } else {
              // listType 3000000 fits the image to the view bounds and center-crops it. On low-RAM
              // devices the placeholder and error drawables are replaced with plain black.
              if (listType == 3000000) {
                try {
                  if (App.getSharedPrefsKeyCacheAlbumArt()) {
                    App.getPicasso().load(thumbnail).placeholder((!App.isLowRamDevice()) ? R.drawable.ken_burns2 : android.R.color.black).error((!App.isLowRamDevice()) ? R.drawable.ken_burns2 : android.R.color.black).fit().centerCrop().tag(listType).into(viewHolder.imageView);
                  } else {
                    App.getPicasso().load(thumbnail).placeholder((!App.isLowRamDevice()) ? R.drawable.ken_burns2 : android.R.color.black).error((!App.isLowRamDevice()) ? R.drawable.ken_burns2 : android.R.color.black).fit().centerCrop().tag(listType).skipMemoryCache().into(viewHolder.imageView);
                  }
                } catch (OutOfMemoryError e) {
                  ErrorLogger.log(e);
                } catch (Exception e) {
                  ErrorLogger.log(e);
                }
              }

              // Featured rows (30) load at 350 pixels high. The else-if excludes 3000000, which
              // was already loaded above, so every other type loads at 275 pixels high.
              if (listType == 30) {
                try {
                  if (App.getSharedPrefsKeyCacheAlbumArt()) {
                    App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).resize(0, 350).placeholder(R.color.placeholder_color).tag(listType).into(viewHolder.imageView);
                  } else {
                    App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).resize(0, 350).placeholder(R.color.placeholder_color).tag(listType).skipMemoryCache().into(viewHolder.imageView);
                  }
                } catch (OutOfMemoryError e) {
                  ErrorLogger.log(e);
                } catch (Exception e) {
                  ErrorLogger.log(e);
                }
              } else if (listType != 3000000) {
                try {
                  if (App.getSharedPrefsKeyCacheAlbumArt()) {
                    App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).resize(0, 275).placeholder(R.color.placeholder_color).tag(listType).into(viewHolder.imageView);
                  } else {
                    App.getPicasso().load(thumbnail).config(Bitmap.Config.RGB_565).resize(0, 275).placeholder(R.color.placeholder_color).tag(listType).skipMemoryCache().into(viewHolder.imageView);
                  }
                } catch (OutOfMemoryError e) {
                  ErrorLogger.log(e);
                } catch (Exception e) {
                  ErrorLogger.log(e);
                }
              }
            }
          }
        }
      }
    }
  }

  // 0 = loading footer, 1 = header row, 2 = regular cell
  @Override
  public final int getItemViewType(int position) {
    // Position 0 is always a header. For upcoming lists (100000/90000), positions 1 and 2 are
    // cells. For other lists, position 1 is a header, and position 2 is a header only on tablets
    // and only for list types other than 4000000, 2000000 and 3000000. From position 3 on, the
    // last position is the footer when hasLoadingFooter is set and listType is a paged type; for
    // example, with 20 feeds in listType 10000, position 19 returns 0.
    return position == 0 ? 1
            : position == 1 ? ((listType == 100000 || listType == 90000) ? 2 : 1)
            : position == 2 ? ((listType == 100000 || listType == 90000) ? 2
            : App.isTablet() ? ((listType == 4000000 || listType == 2000000 || listType == 3000000) ? 2 : 1) : 2)
            : hasLoadingFooter && (listType == 40000 || listType == 10000 || listType == 60000 || listType == 30000 || listType == 50000 || listType == 20000 || listType == 76576) ?
            (feeds.size() - 1) == position ? 0 : 2 : 2;
  }

  @Override
  public final int getItemCount() {
    // Returns zero once release has set feeds to null.
    return feeds != null ? feeds.size() : 0;
  }

  public final MusicPlayerFeed getFeedAt(int position) {
    // Positions past the end return the last feed; for example, position 7 on 5 feeds returns
    // index 4. An empty list makes get(-1) throw, and a released adapter returns a new empty
    // MusicPlayerFeed.
    return feeds != null ? (position >= feeds.size() ? feeds.get(feeds.size() - 1) : feeds.get(position)) : new MusicPlayerFeed();
  }

  public final ArrayList<MusicPlayerFeed> getFeedsCopy() {
    // The list is new but the feed objects are shared with the adapter. This throws
    // NullPointerException after release.
    return new ArrayList<>(feeds);
  }

  /**
   * The lists are cleared before being dropped, so anything else holding these same list objects
   * also sees them empty. Afterwards getItemCount returns 0, and row actions stop at the null
   * listener check.
   */
  public final void release() {
    if (feeds != null) {
      feeds.clear();
      feeds = null;
    }

    if (backupFeeds != null) {
      backupFeeds.clear();
      backupFeeds = null;
    }

    listener = null;
  }

  public final void removeItem(int position) {
    feeds.remove(position);
    notifyItemRemoved(position);
    // Rebinds the rows that shifted up so position-dependent text such as the chart rank
    // refreshes; for example, removing position 2 from 10 items rebinds positions 2 to 8.
    notifyItemRangeChanged(position, feeds.size() - position);
  }

  public final void removeLoadingFooter() {
    // Only the paged list types drop their last entry; for them, getItemViewType draws that entry
    // as the footer while hasLoadingFooter is set.
    if (listType == 40000 || listType == 10000 || listType == 60000 || listType == 30000 || listType == 50000 || listType == 20000 || listType == 76576) {
      feeds.remove(feeds.size() - 1);
      // After the removal, size equals the old last index; for example, 21 entries become 20, and
      // position 20 is reported removed.
      notifyItemRemoved(feeds.size());
      notifyItemRangeChanged(feeds.size(), feeds.size());

      hasLoadingFooter = false;
    }
  }


  /**
   * query is a regular expression, so input such as "(" throws PatternSyntaxException, and a null
   * query throws as well; either way the catch shows the text unhighlighted. Every
   * case-insensitive match is colored red.
   */
  private static void highlightMatches(TextView view, String text, String query) {
    try {
      Spannable aSpannable = Spannable.Factory.getInstance().newSpannable(text);
      Matcher aMatcher = Pattern.compile(query, Pattern.CASE_INSENSITIVE).matcher(aSpannable);

      while (aMatcher.find()) {
        aSpannable.setSpan(new ForegroundColorSpan(Color.RED), aMatcher.start(), aMatcher.end(), 0);
      }

      view.setText(aSpannable);
    } catch (Exception e) {
      ErrorLogger.log(e);
      view.setText(text);
    }
  }

  /**
   * Formats the time left until date as days:hours:minutes, matching the "D:H:M" label set in
   * onBindViewHolder. For example, 1 day, 3 hours and 25 minutes left gives "01:03:25". A null
   * date or a date already past gives "--:--:--", and %02d is only a minimum width, so 100 or more
   * days prints three digits.
   */
  private static String getCountdownTime(Date date) {

    if (date == null) return "--:--:--";

    long remaining = date.getTime() - System.currentTimeMillis();

    if (remaining < 0) return "--:--:--";

    // Hours and minutes are shown within the larger unit by subtracting the whole days and the
    // whole hours already counted; for example, 27 hours total minus 24 becomes 03.
    return date.getTime() >= 0 ? (String.format(Locale.getDefault(),
            "%02d:%02d:%02d",

            TimeUnit.MILLISECONDS.toDays(remaining),

            TimeUnit.MILLISECONDS.toHours(remaining) -
                    TimeUnit.DAYS.toHours(TimeUnit.MILLISECONDS.toDays(remaining)),

            TimeUnit.MILLISECONDS.toMinutes(remaining) -
                    TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(remaining))
    )) : "00:00:00";
  }
}
