/*
 * Builds the rows of a collection app widget from the mixtapes downloaded to storage. The
 * constructor reads the widget id and loads the sorted mixtape list once. getCount and getViewAt
 * then read only that list, because onDataSetChanged does nothing. Each row shows the cover art
 * and carries a fill-in intent describing that mixtape.
 */
package com.mad.tihh.mixtapes.appwidgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.loader.MixtapeLoader;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.utils.ErrorLogger;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

final class MyLibraryWidgetFactory implements RemoteViewsService.RemoteViewsFactory {

    private Context context;
    private ArrayList<MusicPlayerFeed> feeds;
    private int appWidgetId;

    public MyLibraryWidgetFactory(Context context, Intent intent){
        this.context = context;
        this.appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        // The folder scan runs here, once per factory, so downloads made later do not appear until
        // a new factory is built.
        this.feeds = new MixtapeLoader(new WeakReference<>(this.context)).loadMixtapes();
    }

    @Override
    public void onCreate() {
        //leave empty
    }

    @Override
    public void onDataSetChanged() {
        //leave empty
    }

    @Override
    public void onDestroy() {
        //leave empty
    }

    @Override
    public int getCount() {
        // Reports zero rows when there is no list.
        return feeds != null ? feeds.size() : 0 ;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.row_item_widget_my_library);

        // A feed with no image path gets the bare layout, with no artwork and no click fill-in
        // intent.
        if(feeds != null && feeds.size() > 0 && feeds.get(position).getImage() != null) {
            try {
                // Picasso's get() decodes synchronously, which getViewAt permits. RGB_565 uses two
                // bytes per pixel instead of four, halving the bitmap's memory.
                rv.setImageViewBitmap(R.id.album_art_my_libray, App.getPicasso()
                        .load(new File(feeds.get(position).getImage()))
                        .centerCrop()
                        .config(Bitmap.Config.RGB_565)
                        .resizeDimen(R.dimen.widget_my_library_width, R.dimen.widget_my_library_height)
                        .get());

            } catch (OutOfMemoryError e) {
                // A failed decode only leaves the artwork unset; the click intent below is still
                // attached.
                ErrorLogger.log(e);
            } catch (Exception e){
                ErrorLogger.log(e);
            }

            Intent intent = new Intent();
            intent.putExtra("audio_id", 200000);
            intent.putExtra("link", feeds.get(position).getLink());
            intent.putExtra("album_art", feeds.get(position).getImage());
            intent.putExtra("album_title", feeds.get(position).getTitle());
            // TextUtils.isEmpty is true for both null and "", so either case falls back to the DJ.
            if (!TextUtils.isEmpty(feeds.get(position).getArtist()))
                intent.putExtra("album_artist", feeds.get(position).getArtist());
            else
                intent.putExtra("album_artist", feeds.get(position).getDj());
            rv.setOnClickFillInIntent(R.id.album_art_my_libray, intent);
        }

        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the host show its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, which stay stable because the list never changes after
        // construction.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }
}
