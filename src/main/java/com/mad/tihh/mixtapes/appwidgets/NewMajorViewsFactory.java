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
 * Supplies the rows for the new major list widget from the feeds cached in
 * RemoteWidgetServiceNewMajor.
 */
@SuppressLint("NewApi")
public final class NewMajorViewsFactory implements RemoteViewsService.RemoteViewsFactory {

    /**
     * Items to hold the widget items
     */
    private ArrayList<MusicPlayerFeed> items = new ArrayList<>();

    /**
     * The context provided by RemoteViewsService
     */
    private Context context = null;

    /**
     * The application
     */
    private App app;

    /**
     * The wait layout
     */
    private int loadingLayout;

    /**
     * The layout for each item
     */
    private int itemLayout;

    /**
     * The container
     */
    private int contentId;

    /**
     * The title text view
     */
    private int titleId;

    /**
     * The sub title text view
     */
    private int subTitleId;

    /**
     * The album art image view
     */
    private int artworkId;

    /**
     * Constructor
     *
     * @param context The context provided by RemoteViewsService
     */
    public NewMajorViewsFactory(Context context){

        // Initialize variables
        this.loadingLayout = R.layout.row_item_widget_listview_loading_default;
        this.itemLayout = R.layout.row_item_widget_major_new;

        // Content identifier
        this.contentId = R.id.content_major_new;

        // Title and sub title IDs
        this.titleId = R.id.widget_title_major_new;
        this.subTitleId = R.id.widget_sub_title_major_new;
        this.artworkId = R.id.album_artwork_major_new;

        // Set the context and application
        this.context = context;
        // Assumes the application object is an App; any other application class throws
        // ClassCastException here.
        this.app = (App) context.getApplicationContext();

        // Load items
        this.loadItems();
    }

    /**
     * Load data for the list.
     */
    private void loadItems(){

        // ArrayList.clone is a shallow copy. Later changes to cachedFeeds are not seen until
        // onDataSetChanged reloads, but the MusicPlayerFeed objects are shared.
        if(RemoteWidgetServiceNewMajor.cachedFeeds != null){
            this.items = (ArrayList<MusicPlayerFeed>) RemoteWidgetServiceNewMajor.cachedFeeds.clone();
        }
        else {
            this.items = new ArrayList<>();
        }
    }

    /**
     * Returns the number of items in the list
     */
    @Override
    public final int getCount() {
        // items is never null here, because loadItems always assigns a list.
        return this.items.size();
    }

    /**
     * Builds the row view for the given position
     *
     * @param position The position of the item within the data set whose view we want.
     * @return A RemoteViews object corresponding to the data at the specified position.
     */
    @Override
    public final RemoteViews getViewAt(int position) {

        // Construct a RemoteViews item based on the app widget item XML file,
        // and set the title of item accordingly.
        final RemoteViews views = new RemoteViews(context.getPackageName(), itemLayout);

        // With an empty list the bare row layout is returned, with no text, art or click intent.
        if(items != null && items.size() > 0){


            // Set the text
            views.setTextViewText(titleId, items.get(position).getTitle());
            views.setTextViewText(subTitleId, items.get(position).getArtist());

            try {
                // The guard checks getSmallImage, the same image the load below uses.
                if (app != null && items != null && items.get(position).getSmallImage() != null) {

                    // Picasso's get() blocks until the bitmap is ready, which getViewAt may do
                    // since it runs off the main thread. RGB_565 halves the memory per pixel
                    // compared with ARGB_8888.
                    Bitmap bitmap = App.getPicasso().load(items.get(position).getSmallImage())
                            .centerCrop()
                            .config(Bitmap.Config.RGB_565)
                            .skipMemoryCache()
                            .resizeDimen(R.dimen.min_width, R.dimen.min_height)
                            .get();
                    // If the load fails, the artwork view keeps whatever the row layout defines.
                    views.setImageViewBitmap(artworkId, bitmap);
                }

            }
            catch (OutOfMemoryError e) {
                ErrorLogger.log(e);
            }
            catch (Exception e) {
                ErrorLogger.log(e);
            }

            // Fill-in intent carrying the album details for the row click
            Intent intent = new Intent();

            if(items.get(position).hasTracks()) {

                // The "has_tracks" key carries the track listing itself and is only added when the
                // feed reports tracks.
                intent.putParcelableArrayListExtra("has_tracks", items.get(position).getTrackListing());
            }

            intent.putExtra("album_art", items.get(position).getImage());
            intent.putExtra("album_title", items.get(position).getTitle());

            // Both a null and an empty artist fall back to the DJ name.
            if(!TextUtils.isEmpty(items.get(position).getArtist())) {
                intent.putExtra("album_artist", items.get(position).getArtist());
            }
            else {
                intent.putExtra("album_artist", items.get(position).getDj());
            }
            // Fixed audio_id for clicks from this widget. The other factories send their own
            // values.
            intent.putExtra("audio_id", 10000);
            intent.putExtra("link", items.get(position).getShareLink());

            // Set the on click intent for the row item
            views.setOnClickFillInIntent(contentId, intent);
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
        // There is only one row layout, so getViewAt must always inflate itemLayout.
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
        // The row ID is simply its position in items.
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
