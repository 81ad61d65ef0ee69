package com.mad.tihh.mixtapes.appwidgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.util.ArrayList;

/**
 * Supplies the slides for the random slide show widget from
 * RemoteWidgetServiceRandomSlideShow.randomSongs. Unlike the list factories, it keeps no App
 * reference.
 */
@SuppressLint("NewApi")
public final class RandomSlideShowViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Items to hold the widget items
     */
    private ArrayList<MusicPlayerFeed> items = new ArrayList<>();

    /**
     * The context provided by RemoteViewsService
     */
    private Context context = null;

    /**
     * The wait layout
     */
    private int loadingLayout;

    /**
     * The layout for each item
     */
    private int itemLayout;

    /**
     * The view that receives the row click
     */
    private int artworkId;

    /**
     * The album art image view
     */
    private int fallbackArtworkId;

    /**
     * The title text view
     */
    private int titleId;

    /**
     * The sub title text view
     */
    private int subTitleId;

    /**
     * Constructor
     *
     * @param context The context provided by RemoteViewsService
     */
    public RandomSlideShowViewsFactory(Context context){

        // Initialize variables
        this.loadingLayout = R.layout.row_item_widget_random_slide_show_loading_default;
        this.itemLayout = R.layout.row_item_widget_random_slide_show;

        // Content identifier
        this.artworkId = R.id.album_artwork_random_slideshow;

        // Title and sub title IDs
        this.titleId = R.id.widget_title_random_slideshow;
        this.subTitleId = R.id.widget_sub_title_random_slideshow;
        // This is the same resource as artworkId, so one view both shows the art and receives the
        // click.
        this.fallbackArtworkId = R.id.album_artwork_random_slideshow;

        // Set the context
        this.context = context;

        // Load items
        this.loadItems();
    }

    /**
     * Load data for the list.
     */
    private void loadItems(){

        // ArrayList.clone is a shallow copy. Later changes to randomSongs are not seen until
        // onDataSetChanged reloads, but the feed objects are shared.
        if(RemoteWidgetServiceRandomSlideShow.randomSongs != null){
            items = (ArrayList<MusicPlayerFeed>) RemoteWidgetServiceRandomSlideShow.randomSongs.clone();
        }
        else {
            items = new ArrayList<>();
        }
    }

    /**
     * Returns the number of items in the list
     */
    @Override
    public final int getCount() {
        // items is never null here, because loadItems always assigns a list.
        return items.size();
    }

    /**
     * Builds the slide view for the given position
     *
     * @param position The position of the item within the data set whose view we want.
     * @return A RemoteViews object corresponding to the data at the specified position.
     */
    @Override
    public final RemoteViews getViewAt(int position) {

        // Construct a RemoteViews item based on the app widget item XML file,
        // and set the title of item accordingly.
        final RemoteViews views = new RemoteViews(context.getPackageName(), itemLayout);

        // With an empty list the bare slide layout is returned, with no text, art or click intent.
        if(items != null && items.size() > 0){

            try {

                // Empty or null titles and artists are skipped, so the layout's own text stays
                // visible.
                if (!TextUtils.isEmpty(items.get(position).getTitle())) {
                    views.setTextViewText(titleId, items.get(position).getTitle());
                }
                if (!TextUtils.isEmpty(items.get(position).getArtist())) {
                    views.setTextViewText(subTitleId, items.get(position).getArtist());
                }
                if (items != null && items.get(position).getImage() != null) {

                    // The image is center-cropped into a square of
                    // widget_random_slideshow_min_size. get() blocks, which is allowed off the
                    // main thread.
                    Bitmap bitmap = App.getPicasso().load(items.get(position).getImage())
                            .config(Bitmap.Config.RGB_565)
                            .centerCrop()
                            .resizeDimen(R.dimen.widget_random_slideshow_min_size, R.dimen.widget_random_slideshow_min_size)
                            .get();
                    // If the load fails, the artwork view keeps whatever the slide layout defines.
                    views.setImageViewBitmap(fallbackArtworkId, bitmap);
                }
            }
            catch (OutOfMemoryError e) {
                ErrorLogger.log(e);
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Fill-in intent carrying the album details for the slide click
            try {
                // A failure while building the intent is swallowed, and the slide is returned
                // without a click action.
                Intent intent = new Intent();

                if(items.get(position).hasTracks()) {
                    intent.putParcelableArrayListExtra("has_tracks", items.get(position).getTrackListing());
                }
                intent.putExtra("album_art", items.get(position).getImage());
                intent.putExtra("album_title", items.get(position).getTitle());

                if(!TextUtils.isEmpty(items.get(position).getArtist())) {
                    intent.putExtra("album_artist", items.get(position).getArtist());
                }
                else {
                    // Both a null and an empty artist fall back to the DJ name.
                    intent.putExtra("album_artist", items.get(position).getDj());
                }
                // This is the same audio_id that RandomViewsFactory sends.
                intent.putExtra("audio_id", 70000);
                intent.putExtra("link", items.get(position).getShareLink());

                // Set the on click intent for the row item
                views.setOnClickFillInIntent(artworkId, intent);
            }
            catch (Exception ignore){ }
        }

        // Return the RemoteViews object
        return views;
    }

    /**
     * This allows for the use of a custom loading view for widget that is loading. If the
     * RemoteViews object for the loading view is the same as the current view, the loading
     * view is not used. If null is returned from this method, a default loading view will
     * be used.
     *
     * @return The RemoteViews representing the desired loading view.
     */
    @Override
    public final RemoteViews getLoadingView() {
        return new RemoteViews(context.getPackageName(), loadingLayout);
    }

    /**
     * Describes the number of different view types.
     *
     * @return The number view types.
     */
    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    /**
     * Returns the ID at the specified position.
     *
     * @param position The position of the item within the data set.
     * @return A unique identifier for the item at the specified position.
     */
    @Override
    public final long getItemId(int position) {
        return position;
    }

    /**
     * Defines whether the item ID corresponds to a specific position.
     *
     * @return true if all items have stable IDs
     */
    @Override
    public final boolean hasStableIds() {
        return false;
    }

    /**
     * Called when your factory is first constructed.
     */
    @Override
    public final void onCreate() {

    }

    /**
     * Called when notifyAppWidgetViewDataChanged() is called on AppWidgetManager.
     */
    @Override
    public final void onDataSetChanged() {

        // Load items
        this.loadItems();
    }

    /**
     * Called when the last RemoteViewsAdapter that is associated with this factory is
     * unbound.
     */
    @Override
    public final void onDestroy() {

    }
}
