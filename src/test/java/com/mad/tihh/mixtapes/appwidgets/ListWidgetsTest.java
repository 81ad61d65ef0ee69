package com.mad.tihh.mixtapes.appwidgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.feed.MixtapeFeedScraper;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.services.AudioService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubs.sites.StandInSites;

/**
 * The mixtape widgets as the launcher hosts them: each provider starts its loader service, the loader
 * fills from the stand-in sites, and the collection service's rows open the tracklist.
 */
@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {
    private Application app;
    private ShadowAppWidgetManager widgets;

    @BeforeClass
    public static void startSites() throws Exception {
        StandInSites.start();
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        widgets = shadowOf(AppWidgetManager.getInstance(app));
        // Clears cached feeds so that each test loads or sets its own.
        App.clearDiskCache();
    }

    /**
     * Adds the widget, runs the loader service its provider starts and waits until the provider has
     * put up the view holding viewId.
     */
    @SuppressWarnings("unchecked")
    private int addAndLoad(Class<? extends AppWidgetProvider> provider, final int viewId) throws Exception {
        // Creating the widget makes the provider start its loader service; the next started
        // service is that request.
        final int id = widgets.createWidget(provider, R.layout.widget_layout_audio_1x1);
        Intent start = shadowOf(app).getNextStartedService();
        // The started intent names the loader class. Building the service from it and sending one
        // start command runs the load that the system would run.
        Robolectric.buildService((Class<Service>) Class.forName(start.getComponent().getClassName()), start)
                .create().startCommand(0, 1);
        AudioWidgetsTest.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The provider only puts up its list view once the loader has delivered.
                return widgets.getViewFor(id).findViewById(viewId) != null;
            }
        });
        return id;
    }

    private RemoteViewsService.RemoteViewsFactory rows(Class<? extends RemoteViewsService> service, int id) {
        // The widget id extra tells the factory which widget's rows to serve.
        Intent adapter = new Intent(app, service).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        RemoteViewsService.RemoteViewsFactory factory = Robolectric.buildService(service, adapter).create().get()
                .onGetViewFactory(adapter);
        // Drives the factory in the host's order, create and then data-set-changed, before any
        // rows are read. An empty result fails here.
        factory.onCreate();
        factory.onDataSetChanged();
        assertTrue(factory.getCount() > 0);
        return factory;
    }

    private static List<String> titles(List<MusicPlayerFeed> feed) {
        List<String> titles = new ArrayList<>();
        for (MusicPlayerFeed item : feed) {
            titles.add(item.getTitle());
        }
        return titles;
    }

    /**
     * The activity the rows' template, which their fill-in intents complete, starts.
     */
    private String opens(int widgetId, int collectionId) {
        // The collection view's tag holds the PendingIntent template set on it; the template's
        // saved intent names the activity to open.
        PendingIntent template = (PendingIntent) widgets.getViewFor(widgetId).findViewById(collectionId).getTag();
        return shadowOf(template).getSavedIntent().getComponent().getClassName();
    }

    private String text(RemoteViews row, int id) {
        // Inflates the row with no parent just to read one of its text views.
        return ((TextView) row.apply(app, null).findViewById(id)).getText().toString();
    }

    /**
     * The fill-in intent the row gives its click, which completes the list's template intent.
     */
    private static Intent fillIn(RemoteViews row) {
        // Reads the private action list of RemoteViews by reflection. The fill-in intent sits
        // inside the first SetOnClickResponse action's response, and null comes back when the row
        // has none.
        for (Object action : (List<?>) ReflectionHelpers.getField(row, "mActions")) {
            if (action.getClass().getSimpleName().equals("SetOnClickResponse")) {
                return ReflectionHelpers.getField(ReflectionHelpers.getField(action, "mResponse"), "mFillIntent");
            }
        }
        return null;
    }

    /**
     * Gets the row on a binder-like thread, as the widget host does.
     */
    private static RemoteViews row(final RemoteViewsService.RemoteViewsFactory factory, final int position) throws Exception {
        // Builds a new single-thread executor for each call; get blocks until the row has been
        // built.
        return Executors.newSingleThreadExecutor().submit(new Callable<RemoteViews>() {
            public RemoteViews call() {
                return factory.getViewAt(position);
            }
        }).get();
    }

    @Test
    public void listWidgetsFillFromTheSitesAndOpenTheTracklist() throws Exception {
        int indy = addAndLoad(ProviderNewIndyWidget.class, R.id.listview_widget_indy_new);
        RemoteViews row = row(rows(ServiceNewIndyWidget.class, indy), 0);
        assertEquals("Back Roads", text(row, R.id.widget_title_indy_new));
        // Indy rows carry audio_id 40000; the major rows below carry 10000.
        assertEquals(40000, fillIn(row).getIntExtra("audio_id", 0));
        assertEquals("Back Roads", fillIn(row).getStringExtra("album_title"));

        int major = addAndLoad(ProviderNewMajorWidget.class, R.id.listview_widget_major_new);
        row = row(rows(ServiceNewMajorWidget.class, major), 0);
        assertEquals("Night Shift", text(row, R.id.widget_title_major_new));
        assertEquals("Kairo Banks", text(row, R.id.widget_sub_title_major_new));
        assertEquals(10000, fillIn(row).getIntExtra("audio_id", 0));
        // Both lists' templates start TracklistActivity, and the rows' fill-in intents only add
        // their extras.
        assertEquals(TracklistActivity.class.getName(), opens(indy, R.id.listview_widget_indy_new));
        assertEquals(TracklistActivity.class.getName(), opens(major, R.id.listview_widget_major_new));
    }

    /**
     * A row of a no-download tape, whose tracks the intent lacks, opens its tracklist with the tracks
     * read from its page. This week's API page holds no such tape, so the feed is the API's next page.
     */
    @Test
    public void newMajorRowOfANoDownloadTapeOpensWithItsTracks() throws Exception {
        // Answering the bind with a null binder lets the tracklist's bind on resume succeed
        // without a running AudioService.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, AudioService.class), null);
        int major = widgets.createWidget(ProviderNewMajorWidget.class, R.layout.widget_layout_audio_1x1);
        // Page 2 of the API feed goes into the loader's static feed, and the loader's broadcast
        // then tells the provider the data is ready.
        RemoteWidgetServiceNewMajor.cachedFeeds = new MixtapeFeedScraper(app).loadApiFeed(2);
        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.major.new.RETRIEVED_DATA").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, major));
        ShadowLooper.idleMainLooper();
        // The row index is the position of "Slow Burn" in that feed.
        RemoteViews row = row(rows(ServiceNewMajorWidget.class, major), titles(RemoteWidgetServiceNewMajor.cachedFeeds).indexOf("Slow Burn"));
        PendingIntent template = (PendingIntent) widgets.getViewFor(major).findViewById(R.id.listview_widget_major_new).getTag();
        // Completes a copy of the template with the row's fill-in intent, as a tap would. With
        // flags 0, only fields the template leaves empty are set, while extras are merged.
        Intent open = new Intent(shadowOf(template).getSavedIntent());
        open.fillIn(fillIn(row), 0);
        final RecyclerView list = Robolectric.buildActivity(TracklistActivity.class, open).setup().get().findViewById(R.id.list);
        AudioWidgetsTest.waitFor(() -> list.getAdapter() != null);
        // An exact 1080x1920 measure and layout makes the recycler create its rows, so position 1
        // can be found.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        // "Embers" at position 1 is the second track, read from the tape's page.
        assertEquals("Embers", ((TextView) list.getLayoutManager().findViewByPosition(1).findViewById(R.id.title)).getText().toString());
    }

    /**
     * The random loaders read API and indy pages far past the few the stand-in serves, so they find
     * nothing there; here their result is a stand-in feed, announced as the loaders announce it.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void randomWidgetsShowTheLoadedFeedAndTheDiceOpensOneOfIt() throws Exception {
        // One feed loaded from the sites is reused as the result of every random loader below.
        ArrayList<MusicPlayerFeed> feed = (ArrayList<MusicPlayerFeed>) new MixtapeFeedScraper(app, 20000, 0, false).load();

        int random = widgets.createWidget(ProviderRandomWidget.class, R.layout.widget_layout_audio_1x1);
        // Adding the random widget must start its loader service. The test then sets that loader's
        // result itself and sends its broadcast.
        assertEquals(RemoteWidgetServiceRandom.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RemoteWidgetServiceRandom.cachedFeeds = new ArrayList<>(feed);
        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.random.RETRIEVED_DATA").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, random));
        ShadowLooper.idleMainLooper();
        assertTrue(widgets.getViewFor(random).findViewById(R.id.listview_widget_random) != null);
        RemoteViews row = row(rows(ServiceRandomWidget.class, random), 1);
        assertEquals(feed.get(1).getTitle(), text(row, R.id.widget_title_random));
        // Random rows carry audio_id 70000 in their fill-in intents.
        assertEquals(70000, fillIn(row).getIntExtra("audio_id", 0));
        assertEquals(TracklistActivity.class.getName(), opens(random, R.id.listview_widget_random));

        int slides = widgets.createWidget(ProviderRandomSlideShowWidget.class, R.layout.widget_layout_audio_1x1);
        assertEquals(RemoteWidgetServiceRandomSlideShow.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RemoteWidgetServiceRandomSlideShow.randomSongs = new ArrayList<>(feed);
        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.random.slideshow.RETRIEVED_DATA").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, slides));
        ShadowLooper.idleMainLooper();
        assertTrue(widgets.getViewFor(slides).findViewById(R.id.view_flipper_slideShow_2x2) != null);
        row = row(rows(ServiceRandomSlideShowWidget.class, slides), 0);
        assertEquals(feed.get(0).getTitle(), text(row, R.id.widget_title_random_slideshow));
        assertEquals(70000, fillIn(row).getIntExtra("audio_id", 0));

        int dice = widgets.createWidget(ProviderRandomDiceWidget.class, R.layout.widget_layout_random_dice_roll_1x1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, ProviderRandomDiceWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{dice}));
        ShadowLooper.idleMainLooper();
        // Cleared so that the next started service is the one the dice click starts.
        shadowOf(app).clearStartedServices();
        widgets.getViewFor(dice).findViewById(R.id.dice).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(RemoteWidgetServiceRandomDice.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        RemoteWidgetServiceRandomDice.cachedFeeds = new ArrayList<>(feed);
        app.sendBroadcast(new Intent("com.mad.tihh.mixtapes.random.dice.RETRIEVED_DATA").putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, dice));
        ShadowLooper.idleMainLooper();
        // The dice loader's broadcast starts a tracklist straight away for one item of the feed,
        // with audio_id 10000.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(TracklistActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(10000, opened.getIntExtra("audio_id", 0));
        assertTrue(titles(feed).contains(opened.getStringExtra("album_title")));
    }

    @Test
    public void myLibraryStackShowsDownloadedMixtapes() throws Exception {
        // A tape folder under Download/<app name> holding an MP3 and a cover; mkdirs and both file
        // creations must succeed.
        File tape = new File(app.getFilesDir(), "Download/" + app.getString(R.string.app_name) + "/DJ X - Tape 2");
        assertTrue(tape.mkdirs() && new File(tape, "01.mp3").createNewFile() && new File(tape, "Cover.jpg").createNewFile());
        int id = widgets.createWidget(StackWidgetProviderMyLibrary.class, R.layout.widget_layout_audio_1x1);
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, StackWidgetProviderMyLibrary.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        ShadowLooper.idleMainLooper();
        assertTrue(widgets.getViewFor(id).findViewById(R.id.stack_view_my_library_2x2) != null);

        RemoteViews row = row(rows(StackWidgetServiceMyLibrary.class, id), 0);
        Intent open = fillIn(row);
        // Library rows carry audio_id 200000 and the folder path as link. The title is "Tape 2",
        // taken from the folder named "DJ X - Tape 2".
        assertEquals(200000, open.getIntExtra("audio_id", 0));
        assertEquals(TracklistActivity.class.getName(), opens(id, R.id.stack_view_my_library_2x2));
        assertEquals("Tape 2", open.getStringExtra("album_title"));
        assertEquals(tape.getAbsolutePath(), open.getStringExtra("link"));
    }
}
