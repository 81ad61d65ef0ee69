/*
 * Shows mixtape feeds as a grid in a RecyclerView and turns taps on its rows into playback, queue,
 * download, calendar, rename, delete and media-scan actions. onCreate builds the grid layout
 * manager, and onCreateView inflates the layout and attaches that manager, so onCreate must run
 * first. Lists arrive through showMixtapes, showMixtapesForType or appendMixtapes, and each builds
 * or grows the adapter. Adapter events pass through adapterListener to onItemAction, which
 * branches first on the event type and then on the id of the tapped view. The fields adapter,
 * layoutManager, selectedIndex and dialogView are shared by these paths: scrolling to the end asks
 * for another page, and playerReceiver moves the highlight to the row that is playing.
 */
package com.mad.tihh.mixtapes.fragments;

import android.support.v4.content.Loader;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.PlayerBaseActivity;
import com.mad.tihh.mixtapes.activities.TracklistActivity;
import com.mad.tihh.mixtapes.adapter.MixtapeAdapter;
import com.mad.tihh.mixtapes.adapter.MixtapeViewHolder;
import com.mad.tihh.mixtapes.downloads.DownloadService;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.utils.ErrorLogger;
import com.mad.tihh.mixtapes.widget.HackySwipeRefreshLayout;
import com.mad.tihh.mixtapes.widget.LoadingView;
import com.mad.tihh.mixtapes.widget.SafeRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashSet;
import java.util.List;

import org.blinkenlights.jid3.MP3File;

/**
 * Grid of mixtape feeds. Adapter events come in through adapterListener as (type, position, view
 * id). playerReceiver highlights the row that is playing. Of the loader callbacks, onCreateLoader creates nothing
 * (it returns null) and onLoaderReset releases the adapter.
 */
public class MixtapeListFragment extends BaseFragment implements LoaderManager.LoaderCallbacks<List<MusicPlayerFeed>> {

    /**
     * The inflated layout; calendar, favourites and media-scanner snackbars use it as their
     * anchor.
     */
    public View rootView;
    public HackySwipeRefreshLayout swipeRefresh;
    protected boolean isRefreshing = false;
    /**
     * Chooses search_list over mixtape_list in onCreateView. onCreate resets it to false, so only
     * a change made between onCreate and onCreateView takes effect.
     */
    protected boolean isSearch = false;
    /**
     * Replaced with a new instance each time showMixtapes or showMixtapesForType gets a non-empty
     * list, and set to null on an empty one in showMixtapes, so most readers check it for null
     * first.
     */
    public MixtapeAdapter adapter;
    /**
     * Three on tablets and two otherwise. It is passed both to the GridLayoutManager and to each
     * new adapter, so the two stay in step.
     */
    public int columnCount = 2;
    public GridLayoutManager layoutManager;
    /**
     * Adapter position of the row shown as playing, where -1 means none. New adapters receive it
     * and playerReceiver updates it.
     */
    public int selectedIndex = -1;
    /**
     * Set back to zero by resetState(); nothing else in this class reads or writes it.
     */
    protected int scrollOffset = 0;
    /**
     * Passed to RecyclerView.setHasFixedSize when the view is created.
     */
    protected boolean hasFixedSize = false;
    protected boolean isEmpty = false;
    protected Bundle loaderArgs;
    /**
     * resetState() sets pageNumber, trackCount, albumCount and pendingCount back to zero together
     * with scrollOffset.
     */
    int pageNumber = 0;
    int trackCount;
    int albumCount;
    int pendingCount;
    /**
     * Shared by every dialog in this class, and each new dialog overwrites it. The rename dialog's
     * OK handler reads its EditTexts back through this field when the button is clicked, so the
     * field must still hold that dialog's view at that moment.
     */
    public View dialogView;
    /**
     * Track list of the row last sent for quick download. It is cleared and replaced on each
     * quickdownload tap that has a cached listing.
     */
    ArrayList<MusicPlayerFeed> trackListing;
    protected com.github.florent37.materialviewpager.MaterialViewPager materialPager;
    protected MixtapeViewHolder listHelper;
    /**
     * Set to true each time the list settles near its end, just before loadNextPage().
     */
    boolean autoRefresh = true;
    int loadStep = 1;
    /**
     * Pull-to-refresh only zeroes the paging counters through resetState(). The spinner keeps
     * turning until showMixtapes calls setRefreshing(false).
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            resetState();
        }
    };

    /**
     * Watches the grid, and when a scroll settles close to the end it calls loadNextPage(). The
     * same listener is also registered with MaterialViewPagerHelper each time an adapter is
     * installed.
     */
    public final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        // Once the list has moved, exactly one of these is true, and a change in the sign of dy
        // flips them.
        boolean isSlidingUp = false;
        boolean isSlidingDown = false;

        // How many rows may still lie below the last visible one before another page is requested.
        protected int getThreshold() {
            return 25;
        }

        // Counts every adapter item, including a loading footer row while one is present.
        protected int getIndexOfLastElement() {
            return layoutManager.getItemCount() - 1;
        }

        protected int getIndexForLastVisibleElement() {
            return layoutManager.findLastVisibleItemPosition();
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // A negative dy means the content moved down, so the user is scrolling toward the top.
            if (dy < 0) {

                if (!isSlidingUp) {
                    isSlidingUp = true;
                    isSlidingDown = false;
                }

            } else if (dy > 0) {

                if (!isSlidingDown) {
                    isSlidingDown = true;
                    isSlidingUp = false;

                }

            }
        }

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);

            // Only the IDLE state is handled, so a fling checks the distance to the end once, when
            // it comes to rest, rather than on every frame.
            switch (newState) {

                case RecyclerView.SCROLL_STATE_IDLE:

                    if (layoutManager != null && layoutManager instanceof GridLayoutManager) {
                        // Example: with 40 items the last index is 39. If row 20 is the last one
                        // visible, 39 - 20 = 19 < 25, so a page is requested. If row 10 is the
                        // last one visible, the gap is 29 and nothing happens.
                        if ((getIndexOfLastElement() - getIndexForLastVisibleElement()) < getThreshold()) {
                            autoRefresh = true;
                            loadNextPage();
                        }
                    }
                    break;

            }
        }
    };

    /**
     * Built once and reused by openTracklist. Extras from an earlier row stay on it unless they
     * are overwritten or removed.
     */
    Intent tracklistIntent;

    /**
     * Reattaches everything onPause() detaches, then registers playerReceiver for the REFRESH action.
     * Priority 999 places it early in an ordered broadcast, and it calls abortBroadcast, so
     * lower-priority receivers of that broadcast are skipped. A failed registration is ignored.
     */
    @Override
    public void onResume() {

        // The listeners are attached before super.onResume(), which undoes the detachment done in
        // onPause().
        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(refreshListener);
        }
        if (adapter != null) {
            adapter.listener = adapterListener;
        }

        if (recyclerView != null) {
            recyclerView.addOnScrollListener(scrollListener);
        }

        super.onResume();

        try {
            IntentFilter filter = new IntentFilter();
            // Only this action reaches playerReceiver. The filter's priority decides where the
            // receiver sits in an ordered broadcast.
            filter.addAction("com.mad.tihh.mixtapes.services.PlayerService.action.REFRESH");
            filter.setPriority(999);
            getActivity().registerReceiver(playerReceiver, filter);
        } catch (Exception ex) {

        }
    }

    /**
     * Releases the adapter and drops the pager and helper references after the superclass has torn
     * down. It then unregisters this activity from MaterialViewPagerHelper through a new
     * WeakReference.
     */
    @Override
    public void onDestroy() {

        super.onDestroy();
        if (adapter != null) {
            adapter.release();
        }

        if (materialPager != null) {
            materialPager = null;
        }

        listHelper = null;

        layoutInflater = null;

        com.github.florent37.materialviewpager.MaterialViewPagerHelper.unregister(new WeakReference<Context>(getActivity()));

    }


    /**
     * Mirror of onResume(). It detaches the listeners and the receiver. unregisterReceiver throws if the
     * receiver was never registered, and that exception is swallowed, so calling this without a
     * successful onResume() is harmless.
     */
    @SuppressLint("NewApi")
    @Override
    public void onPause() {
        // super.onPause() runs first, and then the listeners are detached in the reverse of
        // onResume's order.
        super.onPause();

        if (swipeRefresh != null) {
            swipeRefresh.setOnRefreshListener(null);
        }
        if (adapter != null) {
            adapter.listener = null;
        }

        if (recyclerView != null) {
            recyclerView.removeOnScrollListener(scrollListener);
        }

        try {
            // Any exception is swallowed, including the IllegalArgumentException thrown for a
            // receiver that was never registered.
            getActivity().unregisterReceiver(playerReceiver);
        } catch (Exception ex) {

        }

    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);


    }

    /**
     * Three grid columns on tablets, two otherwise. onCreateView(LayoutInflater, ...) puts this layoutManager
     * on the list, so it must exist before that runs.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Sets the current thread's context class loader to the loader of this class. Any
            // failure is ignored and creation continues.
            Thread.currentThread().setContextClassLoader(MixtapeListFragment.class.getClassLoader());
        } catch (Exception ex) {

        }
        isSearch = false;
        // Decides the column count before the layout manager is built, because GridLayoutManager
        // takes its span count in the constructor.
        if (App.isTablet()) {
            columnCount = 3;
        } else {
            columnCount = 2;
        }
        // onCreateView will attach this instance, and showMixtapesForType may later replace it.
        layoutManager = createLayoutManager(columnCount);

    }


    /**
     * Builds the grid manager used both at creation and whenever showMixtapesForType switches the
     * grid. An IndexOutOfBoundsException thrown during a layout pass is caught and that pass is
     * abandoned, so the list keeps its previous layout instead of crashing.
     */
    protected final GridLayoutManager createLayoutManager(int columnCount) {

        return new GridLayoutManager(getActivity(), columnCount) {

            @Override
            public void onLayoutChildren(RecyclerView.Recycler recycler,
                                         RecyclerView.State state) {
                try {
                    super.onLayoutChildren(recycler, state);
                } catch (IndexOutOfBoundsException e) {
                }

            }

        };
    }

    @Override
    public Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        // No loader is created here, so this fragment never receives list data through
        // LoaderManager.
        return null;
    }

    /**
     * Does nothing with the delivered list.
     */
    @Override
    public void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> data) {

    }

    @Override
    public void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
        // When the loader is reset, the adapter's resources are released but the adapter stays
        // attached.
        if (adapter != null) {
            adapter.release();
        }
    }

    @Override
    public final void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass view is ignored; this method returns its own inflated rootView.
        super.onCreateView(inflater, container, savedInstanceState);


        // isSearch picks the layout. Both layouts must contain a SafeRecyclerView with id list,
        // because the cast and the calls below fail without one.
        if (isSearch) {
            rootView = inflater.inflate(R.layout.search_list, container, false);
        } else {
            rootView = inflater.inflate(R.layout.mixtape_list, container, false);
        }

        // loadingView is used without a null check in showMixtapes and showMixtapesForType, so
        // both layouts need a view with id loading_view.
        loadingView = (LoadingView) rootView.findViewById(R.id.loading_view);

        // swipeRefresh may be absent from a layout, and every use of it is guarded by a null
        // check.
        swipeRefresh = (HackySwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);

        if (swipeRefresh != null) {
            swipeRefresh.setColorSchemeResources(R.color.brand_color_solid, R.color.silver);
            swipeRefresh.setOnRefreshListener(refreshListener);
        }

        // A missing list view leads to a NullPointerException on the next line, and a view of
        // another class leads to a ClassCastException here.
        recyclerView = (SafeRecyclerView) rootView.findViewById(R.id.list);

        recyclerView.addOnScrollListener(scrollListener);

        // Attaches the manager built in onCreate, which has to exist by now.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(hasFixedSize);
        // Each new view starts at the top of the list.
        recyclerView.scrollToPosition(0);

        // Called last, so an override finds recyclerView, swipeRefresh and loadingView already
        // set.
        onListReady();

        return rootView;
    }

    /**
     * Empty hook that runs at the end of onCreateView.
     */
    protected void onListReady() {

    }

    /**
     * Clears the paging counters. It runs on pull-to-refresh, and from playerReceiver when a
     * REFRESH broadcast without rows arrives while there is no adapter.
     */
    protected void resetState() {
        pageNumber = 0;
        trackCount = 0;
        albumCount = 0;
        pendingCount = 0;
        scrollOffset = 0;
    }

    /**
     * Replaces the whole list. feeds must be an ArrayList because of the cast below, and it is
     * cleared once the adapter has been built, so the caller gets its list back empty. An empty
     * list removes the adapter and shows the empty state. Both paths stop the refresh spinner.
     */
    protected final void showMixtapes(List<MusicPlayerFeed> feeds) {
        if (feeds.size() > 0) {

            // Detaches the old adapter before a new one is built, so the RecyclerView never points
            // at a stale adapter.
            recyclerView.setAdapter(null);
            adapter = null;
            // A feeds list that is not an ArrayList throws ClassCastException here.
            adapter = new MixtapeAdapter(new WeakReference<ArrayList<MusicPlayerFeed>>((ArrayList<MusicPlayerFeed>) feeds), selectedIndex, adapterListener, columnCount);
            recyclerView.setAdapter(adapter);

            if (swipeRefresh != null) {
                if (swipeRefresh.getVisibility() == View.GONE) {
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            }
            // The rows are shown now, so the loading view is hidden.
            loadingView.setVisibility(View.GONE);
            com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(new WeakReference<Activity>(getActivity()), new WeakReference<RecyclerView>(recyclerView), new WeakReference<RecyclerView.OnScrollListener>(scrollListener));
            // Clears the caller's list after the adapter has been created from it.
            feeds.clear();
        } else {

            // Empty result: there is no adapter to show, so none is attached, and the pager helper
            // is still registered so the header keeps following this list.
            recyclerView.setAdapter(null);
            adapter = null;
            recyclerView.setAdapter(null);
            com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(new WeakReference<Activity>(getActivity()), new WeakReference<RecyclerView>(recyclerView), new WeakReference<RecyclerView.OnScrollListener>(scrollListener));
            showEmptyState();

        }


        // Runs on both the empty and the non-empty path, so a pull-to-refresh always ends here.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }

    }

    /**
     * Like showMixtapes, but it passes dateFormat to the adapter. For the ids 2000000 and 4000000
     * it first rebuilds the grid with two columns, and every other id keeps the current manager.
     * The empty path calls only showEmptyState: it does not detach the adapter or stop the refresh
     * spinner.
     */
    protected final void showMixtapesForType(List<MusicPlayerFeed> feeds, int id, String dateFormat) {

        if (feeds.size() > 0) {
            switch (id) {

                case 2000000:
                    columnCount = 2;
                    // The manager is detached before the new one is attached. Example: on a tablet
                    // with 3 columns, id 2000000 turns the grid into 2 columns.
                    recyclerView.setLayoutManager(null);
                    layoutManager = null;
                    layoutManager = createLayoutManager(columnCount);
                    recyclerView.setLayoutManager(layoutManager);
                    break;

                case 4000000:
                    columnCount = 2;
                    recyclerView.setLayoutManager(null);
                    layoutManager = null;
                    layoutManager = createLayoutManager(columnCount);
                    recyclerView.setLayoutManager(layoutManager);
                    break;
            }

            // Unlike showMixtapes, the old adapter is not detached first; setAdapter swaps it
            // directly.
            adapter = new MixtapeAdapter(new WeakReference<ArrayList<MusicPlayerFeed>>((ArrayList<MusicPlayerFeed>) feeds), selectedIndex, adapterListener, dateFormat, columnCount);
            recyclerView.setAdapter(adapter);
            com.github.florent37.materialviewpager.MaterialViewPagerHelper.registerRecyclerView(new WeakReference<Activity>(getActivity()), new WeakReference<RecyclerView>(recyclerView), new WeakReference<RecyclerView.OnScrollListener>(scrollListener));


            if (swipeRefresh != null) {
                if (swipeRefresh.getVisibility() == View.GONE) {
                    swipeRefresh.setVisibility(View.VISIBLE);
                }
            }

            loadingView.setVisibility(View.GONE);
            // As in showMixtapes, the caller's list is cleared after the adapter is created.
            feeds.clear();
        } else {
            showEmptyState();
        }
    }

    /**
     * Does nothing when loadingView is null. Without a network it shows the no-network icon, the
     * retry button and the message; with a network it shows the loading view's error state. Either
     * way the loading view becomes visible and the swipe layout is hidden.
     */
    protected void showEmptyState() {
        if (loadingView != null) {
            if (!isNetworkAvailable()) {
                loadingView.hideProgressLayout();
                loadingView.hideSearch();
                loadingView.showMessageLayout();


                if (loadingView.iconView != null) {
                    // The no-network icon is only set when the icon was hidden. An icon that is
                    // already visible keeps whatever image it had.
                    if (loadingView.iconView.getVisibility() != View.VISIBLE) {
                        loadingView.iconView.setVisibility(View.VISIBLE);
                        loadingView.iconView.setImageResource(R.drawable.ic_no_network);
                    }
                }

                if (loadingView.retryButton != null) {
                    if (loadingView.retryButton.getVisibility() != View.VISIBLE) {
                        loadingView.retryButton.setVisibility(View.VISIBLE);
                    }
                }

                if (loadingView.messageView != null) {
                    if (loadingView.messageView.getVisibility() != View.VISIBLE) {
                        loadingView.messageView.setVisibility(View.VISIBLE);
                    }
                    // The message text is set every time, even when the view was already visible.
                    loadingView.setMessageText(loadingView.messageView.getContext().getString(R.string.no_network));
                }
            } else {
                loadingView.showError();
            }

            // Shown last so the layout switches to the message or error state in a single step.
            loadingView.setVisibility(View.VISIBLE);
            if (swipeRefresh != null) {
                if (swipeRefresh.getVisibility() != View.GONE) {
                    swipeRefresh.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Appends one page to the current adapter. The footer is removed first, then the new feeds are
     * added and duplicates are dropped with a LinkedHashSet, which relies on MusicPlayerFeed
     * equality and keeps the earlier copy of each item. Example: with 20 rows after the footer is
     * removed and 10 new feeds, 2 of which equal existing rows, the set keeps 28 and rows 20 to 27
     * are reported as inserted. Any exception, including a null adapter, is swallowed and the page
     * is dropped.
     */
    protected final void appendMixtapes(List<MusicPlayerFeed> feeds) {
        try {
            if (feeds != null && feeds.size() > 0) {
                MixtapeAdapter mixtapeAdapter = adapter;
                WeakReference<List<MusicPlayerFeed>> reference = new WeakReference<List<MusicPlayerFeed>>(feeds);
                mixtapeAdapter.removeLoadingFooter();
                // The first new position is taken after the footer is removed, so the inserted
                // range starts right after the real rows.
                int start = mixtapeAdapter.feeds.size();
                mixtapeAdapter.newFeeds = new ArrayList<>(reference.get());
                mixtapeAdapter.feeds.addAll(mixtapeAdapter.newFeeds);
                // drop duplicates while keeping the original order
                LinkedHashSet<MusicPlayerFeed> set = new LinkedHashSet<>();
                set.addAll(mixtapeAdapter.feeds);
                mixtapeAdapter.feeds.clear();
                mixtapeAdapter.feeds.addAll(set);
                // The count is the size after deduplication minus the old size, so duplicates are
                // never reported as inserted.
                mixtapeAdapter.notifyItemRangeInserted(start, mixtapeAdapter.feeds.size() - start);
                // Drops the weak reference; the adapter holds its own list built from the page.
                reference.clear();
            } else {
                // An empty or null page only removes the footer, which ends the paging spinner and
                // lets loadNextPage add a footer again later.
                adapter.removeLoadingFooter();

            }
        } catch (Exception ex) {

        }

    }

    /**
     * Does nothing without an adapter. Any exception is ignored.
     */
    protected void scrollListToStart() {
        try {
            if (adapter != null) {

                // Posted so the scroll runs after the pending layout pass. It jumps to position 0
                // and then smooth-scrolls there as well.
                recyclerView.post(new Runnable() {

                    @Override
                    public void run() {
                        recyclerView.scrollToPosition(0);
                        recyclerView.smoothScrollToPosition(0);

                    }
                });
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Handles one adapter event. type is the list or event kind, position is the adapter row and
     * id is the tapped view. Types 90000 and 100000 always try to add the row's upcoming date to
     * the calendar, whatever the id. Every other type branches on the view id.
     */
    protected void onItemAction(final int type, final int position, int id) {

        switch (type) {
            case 90000:
                try {
                    // Any exception here, such as a null upcoming date reaching addToCalendar,
                    // shows the date-unavailable snackbar instead.
                    addToCalendar(adapter.getFeedAt(position).getUpcoming(), adapter.getFeedAt(position).getTitle(), "");
                } catch (Exception ex) {
                    showSnackbar(rootView, getString(R.string.mixtape_date_unavailable));
                }

                break;

            case 100000:
                try {
                    addToCalendar(adapter.getFeedAt(position).getUpcoming(), adapter.getFeedAt(position).getTitle(), "");
                } catch (Exception ex) {
                    showSnackbar(rootView, getString(R.string.mixtape_date_unavailable));
                }

                break;

            default:


                // The view id decides the action for all other types.
                switch (id) {
                    case R.id.image:

                        openTracklist(position, type);
                        break;

                    case R.id.info: {

                        // The link is treated as a local path. When no file exists there, the info
                        // dialog is not shown.
                        File file = new File(adapter.getFeedAt(position).getLink());
                        if (file.exists()) {

                            dialogView = layoutInflater.inflate(R.layout.dialog_layout_info, null, false);

                            ((TextView) dialogView.findViewById(R.id.location_text_view)).setText(file.getAbsolutePath());
                            ((TextView) dialogView.findViewById(R.id.size_text_view)).setText((computeFolderSize(file) / 1024L) / 1024L + "MB");
                            // The positive button's handler is empty; the dialog closes because
                            // AlertDialog buttons dismiss it by default.
                            new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setTitle(adapter.getFeedAt(position).getTitle()).setView(dialogView).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

                                public void onClick(DialogInterface dialog, int which) {

                                }
                            }).show();
                        }

                        break;
                    }

                    // The checks run in order: network, then storage permission, then adapter,
                    // then an existing row. When the row has a cached track listing it is
                    // downloaded at once; otherwise the listing is fetched on a background task.
                    // Without permission nothing is shown.
                    case R.id.quickdownload:

                        if (isNetworkAvailable()) {
                            PlayerBaseActivity activity = (PlayerBaseActivity) getActivity();
                            if (activity.requestStoragePermission()) {
                                if (adapter != null) {
                                    // The result of this call is discarded; the following lines
                                    // call it again.
                                    adapter.getFeedsCopy();
                                    if (adapter.getFeedsCopy().size() > 0 && adapter.getFeedsCopy().get(position) != null) {
                                        // Drops the listing left from the previous quick download
                                        // before a new one is stored.
                                        if (trackListing != null && trackListing.size() > 0) {
                                            trackListing.clear();
                                            trackListing = null;
                                        }
                                        // The cached listing is used only when it is non-empty and
                                        // the row also reports hasTracks().
                                        if (adapter.getFeedsCopy().get(position).getTrackListing() != null && adapter.getFeedsCopy().get(position).getTrackListing().size() > 0
                                                && adapter.getFeedAt(position).hasTracks()) {
                                            trackListing = new ArrayList<MusicPlayerFeed>(adapter.getFeedsCopy().get(position).getTrackListing());
                                            downloadMixtapes(trackListing);
                                            // Leaves the view-id switch, so the cannot-download
                                            // snackbar further down is skipped.
                                            break;
                                        }
                                        // Fallback when there is no usable cached listing:
                                        // getTrackListing() runs off the main thread and its
                                        // result is copied. An empty or null result shows the
                                        // cannot-download snackbar.
                                        try {
                                            new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {

                                                @Override
                                                protected void onPreExecute() {
                                                    showSnackbar(recyclerView, getString(R.string.loading_mixtape));

                                                }

                                                @Override
                                                protected ArrayList<MusicPlayerFeed> doInBackground(Void... voids) {
                                                    ArrayList<MusicPlayerFeed> tracks = adapter.getFeedAt(position).getTrackListing();
                                                    return tracks != null ? new ArrayList<MusicPlayerFeed>(tracks) : null;
                                                }

                                                @Override
                                                protected void onPostExecute(ArrayList<MusicPlayerFeed> result) {
                                                    super.onPostExecute(result);
                                                    if (result != null && result.size() > 0) {
                                                        downloadMixtapes(result);
                                                    } else {
                                                        showSnackbar(recyclerView, getString(R.string.cannot_download));
                                                    }
                                                }
                                            }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                        } catch (Exception ex) {

                                        }
                                        // Leaves the switch after starting the task, so the
                                        // cannot-download snackbar below is skipped.
                                        break;
                                    }
                                }
                                // Reached when there is no adapter, the feed list is empty or the
                                // row is null.
                                showSnackbar(recyclerView, getString(R.string.cannot_download));
                            }
                        } else {
                            showSnackbar(recyclerView, getString(R.string.network_error));
                        }


                        break;

                    // A dialog appears only if something is playing, buffering or preparing, the
                    // status text is not empty, the current index is above 0 and the playing album
                    // title differs from this row's title, ignoring case. Yes calls playOrAppend
                    // and No calls quickPlay. Every other case calls quickPlay directly. Example:
                    // while track 3 of album "A" plays, tapping row "B" asks first, and tapping
                    // row "a" starts it at once.
                    case R.id.quickplay:

                        if (PlaybackController.isPlaying() || PlaybackController.isBuffering() || PlaybackController.isPreparing()) {
                            if (!TextUtils.isEmpty(PlaybackController.getStatusText())) {
                                if (PlaybackController.getCurrentIndex() > 0) {
                                    if (!PlaybackController.getAlbumTitle().equalsIgnoreCase(adapter.getFeedAt(position).getTitle())) {
                                        dialogView = layoutInflater.inflate(R.layout.dialog_layout_message, null, false);
                                        ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(getString(R.string.add_to_current_queue));
                                        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setView(dialogView).setTitle("\"" + adapter.getFeedAt(position).getTitle() + "\"").setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                playOrAppend(adapter.getFeedAt(position).getTrackListing());
                                            }
                                        }).setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {

                                                quickPlay(position, type);
                                            }
                                        }).show();
                                    } else {
                                        quickPlay(position, type);
                                    }

                                } else {
                                    quickPlay(position, type);
                                }
                            } else {
                                quickPlay(position, type);
                            }
                        } else {
                            quickPlay(position, type);
                        }


                        break;

                    case R.id.open:

                        openTracklist(position, type);
                        break;

                    // The remove action goes to the removeFromFavourites hook, which is empty
                    // here.
                    case R.id.remove_from_favourites:
                        removeFromFavourites(position);
                        break;

                    // Asks for confirmation first. On Delete it calls the onItemSelected and
                    // removeFromFavourites hooks, in that order, and then shows the empty state
                    // once the adapter is gone or has no items.
                    case R.id.delete:

                        dialogView = layoutInflater.inflate(R.layout.dialog_layout_delete, null, false);
                        ((TextView) dialogView.findViewById(R.id.dialog_message_delete)).setText(getString(R.string.delete_folder_confirmation));
                        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setView(dialogView).setTitle(getString(R.string.delete) + " " + adapter.getFeedAt(position).getTitle()).setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                onItemSelected(position);
                                removeFromFavourites(position);
                                // Checked after both hooks so the empty state reflects any rows
                                // they removed.
                                if (adapter == null || adapter.getItemCount() <= 0) {
                                    showEmptyState();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).show();
                        break;

                    case R.id.edit:
                        showRenameDialog(position);
                        break;

                    // A confirmation dialog appears only under the same conditions as quickplay,
                    // and Yes adds this row's tracks to the queue. In every other case, including
                    // when nothing is playing, the tap does nothing.
                    case R.id.add_mixtape_to_queue:
                        if (PlaybackController.isPlaying() || PlaybackController.isBuffering() || PlaybackController.isPreparing()) {
                            if (!TextUtils.isEmpty(PlaybackController.getStatusText())) {
                                if (PlaybackController.getCurrentIndex() > 0) {
                                    if (!PlaybackController.getAlbumTitle().equalsIgnoreCase(adapter.getFeedAt(position).getTitle())) {
                                        dialogView = layoutInflater.inflate(R.layout.dialog_layout_message, null, false);
                                        ((TextView) dialogView.findViewById(R.id.dialog_message)).setText(getString(R.string.add_to_current_queue));
                                        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setView(dialogView).setTitle("\"" + adapter.getFeedAt(position).getTitle() + "\"").setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {
                                                addMixtapeToQueue(adapter.getFeedAt(position).getTrackListing());
                                            }
                                        }).setNegativeButton(getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                                            public void onClick(DialogInterface dialog, int which) {


                                            }
                                        }).show();
                                    }
                                }
                            }
                        }


                        break;

                    // Lists the files in the row's local folder and sends them to the media
                    // scanner. listFiles() gives null for a missing folder or a plain file, and
                    // then nothing is scanned.
                    case R.id.add_to_library:

                        try {
                            File file = new File(adapter.getFeedAt(position).getLink());
                            File[] files = file.listFiles();

                            if (files != null && files.length > 0) {
                                scanMediaFiles(getActivity(), files);
                            }


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        break;

                    // The stored artist is the row's artist if it is not empty, otherwise its DJ,
                    // and otherwise "N/A". Any failure shows the task-failed snackbar.
                    case R.id.add_to_favourites:
                        try {

                            App.addToFavouritesDB(adapter.getFeedAt(position).getTitle(), adapter.getFeedAt(position).getImage(), adapter.getFeedAt(position).getLink(), !TextUtils.isEmpty(adapter.getFeedAt(position).getArtist()) ? adapter.getFeedAt(position).getArtist() : !TextUtils.isEmpty(adapter.getFeedAt(position).getDj()) ? adapter.getFeedAt(position).getDj() : "N/A");
                            showSnackbar(rootView, getString(R.string.task_complete));
                        } catch (Exception e) {
                            showSnackbar(rootView, getString(R.string.task_failed));
                        }


                        break;

                }


                break;
        }
    }

    /**
     * Empty hook, used by the remove and delete actions.
     */
    protected void removeFromFavourites(int position) {

    }

    /**
     * Opens the tracklist screen for a row. A network is needed unless type is 200000. Rows whose
     * track count is 0 are ignored without feedback. The cached listing goes into the reused
     * intent when the row has one; otherwise the old listing extras are removed so the previous
     * row's tracks are not shown.
     */
    private void openTracklist(int position, int type) {
        // type 200000 marks locally stored mixtapes, which open without a network
        if (isNetworkAvailable() || type == 200000) {
            if (adapter.getFeedAt(position).getTrackCount() != 0) {
                if (this.tracklistIntent == null) {
                    this.tracklistIntent = new Intent(getActivity(), TracklistActivity.class);
                }

                if (adapter.getFeedAt(position).hasTracks()) {

                    tracklistIntent.putParcelableArrayListExtra("has_tracks", adapter.getFeedAt(position).getTrackListing());

                } else {
                    tracklistIntent.removeExtra("has_tracks");
                    tracklistIntent.removeExtra("has_tracks_as_string");
                }

                tracklistIntent.putExtra("audio_id", type);
                tracklistIntent.putExtra("link", adapter.getFeedAt(position).getLink());
                tracklistIntent.putExtra("album_art", adapter.getFeedAt(position).getImage());
                tracklistIntent.putExtra("album_title", adapter.getFeedAt(position).getTitle());
                if (!TextUtils.isEmpty(adapter.getFeedAt(position).getArtist())) {
                    tracklistIntent.putExtra("album_artist", adapter.getFeedAt(position).getArtist());
                } else {
                    // Falls back to the DJ when the artist is empty, the same order the favourites
                    // action uses.
                    tracklistIntent.putExtra("album_artist", adapter.getFeedAt(position).getDj());
                }
                // Above Lollipop the start is tried once more if it throws, and a second failure
                // propagates. Older versions make a single attempt.
                if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                    try {
                        startActivity(tracklistIntent);
                    } catch (Exception ex) {
                        startActivity(tracklistIntent);
                    }
                } else {
                    startActivity(tracklistIntent);
                }
            }

        } else {
            showSnackbar(recyclerView, getString(R.string.network_error));
        }
    }

    /**
     * bindAudioService runs even when nothing ends up playing. Type 200000 returns silently if its
     * first track's file is missing. Other types need a network. Playback always starts at index
     * 0, and the controller gets its own copy of the list.
     */
    public final void quickPlay(final int position, int type) {

        // The audio service is bound before any check, so even a tap that ends without playback
        // binds it. The activity must be a PlayerBaseActivity.
        PlayerBaseActivity activity = (PlayerBaseActivity) getActivity();
        activity.bindAudioService();

        if (adapter != null) {
            // The result of this call is discarded; the following lines call it again.
            adapter.getFeedsCopy();
            if (adapter.getFeedsCopy().size() > 0 && adapter.getFeedsCopy().get(position) != null) {
                // When a cached listing exists, playback starts synchronously; otherwise the
                // listing is fetched on the serial background executor.
                if (adapter.getFeedsCopy().get(position).getTrackListing() != null && adapter.getFeedsCopy().get(position).getTrackListing().size() > 0) {
                    ArrayList<MusicPlayerFeed> feed = new ArrayList<>(adapter.getFeedsCopy().get(position).getTrackListing());
                    switch (type) {
                        case 200000:
                            // Example: if the first track's link points to a file that has been
                            // deleted, the method returns without playing and without a snackbar.
                            if (feed.size() > 0) {
                                File f = new File(feed.get(0).getLink());
                                if (!f.exists()) {
                                    return;
                                }
                            }
                            break;

                        default:
                            // Without a network, a snackbar is shown and nothing plays.
                            if (!isNetworkAvailable()) {
                                showSnackbar(recyclerView, getString(R.string.network_error));
                                return;

                            }
                            break;

                    }

                    if (feed.size() > 0) {
                        showSnackbar(recyclerView, getString(R.string.loading_mixtape));
                        // Pauses current playback before the playlist is replaced.
                        if (PlaybackController.isPlaying()) {
                            PlaybackController.pause();
                        }
                        PlaybackController.setPlaylist(new ArrayList<MusicPlayerFeed>(feed), 0);
                    } else {
                        showSnackbar(recyclerView, getString(R.string.quickplay_failed_title));
                    }


                } else {
                    // This path has no type check, so it checks neither the network nor a local
                    // file before fetching.
                    showSnackbar(recyclerView, getString(R.string.loading_mixtape));
                    if (PlaybackController.isPlaying()) {
                        PlaybackController.pause();
                    }

                    try {
                        new AsyncTask<Void, Void, ArrayList<MusicPlayerFeed>>() {

                            @Override
                            protected ArrayList<MusicPlayerFeed> doInBackground(Void... voids) {
                                // Reads the adapter again on the background thread, using the
                                // position captured when the row was tapped.
                                return adapter.getFeedsCopy().get(position).getTrackListing();
                            }

                            @Override
                            protected void onPostExecute(ArrayList<MusicPlayerFeed> feeds) {
                                super.onPostExecute(feeds);
                                if (feeds != null && feeds.size() > 0) {
                                    PlaybackController.setPlaylist(new ArrayList<MusicPlayerFeed>(feeds), 0);
                                } else {
                                    showSnackbar(recyclerView, getString(R.string.quickplay_failed_title));
                                }
                            }
                        }.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            }
        }
    }

    /**
     * Starts DownloadService once per track. The string array holds, in order: title, link with
     * /download/ replaced by /play/, image, artist, album title, album artist, 1-based track
     * number, year, share link or a fixed fallback, and "false". Example: three tracks start three
     * services with the numbers "1", "2" and "3". A null or empty list shows the cannot-download
     * snackbar.
     */
    private void downloadMixtapes(ArrayList<MusicPlayerFeed> list) {
        if (list != null && list.size() > 0) {
            ArrayList<MusicPlayerFeed> copy = new ArrayList<>(list);
            if (copy.size() > 0) {

                // The snackbar names the album of the first track only.
                showSnackbar(recyclerView, getString(R.string.downloading) + copy.get(0).getAlbumTitle());
                for (int i = 0; i < copy.size(); i++) {

                    Intent intent = new Intent(getActivity(), DownloadService.class);
                    intent.setAction("com.mad.tihh.mixtapes.services.PlayerService..action.DOWNLOAD");
                    intent.putExtra("download", new String[]{copy.get(i).getTitle(), copy.get(i).getLink().replace("/download/", "/play/"), copy.get(i).getImage(), copy.get(i).getArtist(), copy.get(i).getAlbumTitle(), copy.get(i).getAlbumArtist(), String.valueOf(i + 1), ((String.valueOf(copy.get(i).getYear()) != null ? String.valueOf(copy.get(i).getYear()) : "0")), (copy.get(i).getShareLink() != null ? copy.get(i).getShareLink() : "https://www.facebook.com/examplepage"), "false"});
                    getActivity().startService(intent);

                }

            }
        } else {
            showSnackbar(recyclerView, getString(R.string.cannot_download));
        }
    }

    /**
     * Opens the calendar's new-event editor for a future date. A date that is now or in the past
     * shows the generic error, and a device with no activity for the event MIME type shows the
     * calendar error. A null date throws at setTime, which the caller's catch reports as date
     * unavailable.
     */
    private void addToCalendar(Date date, String title, String description) {
        Calendar cal = new GregorianCalendar();
        cal.setTime(date);
        Intent intent = new Intent(Intent.ACTION_EDIT);
        intent.setType("vnd.android.cursor.item/event");
        if (date.getTime() > System.currentTimeMillis()) {

            // MATCH_DEFAULT_ONLY finds only activities that can take an implicit intent, which is
            // how startActivity resolves this intent.
            List<ResolveInfo> list = getActivity().getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
            boolean isCalendarAvailable = list.size() > 0;
            if (isCalendarAvailable) {
                intent.putExtra("title", title);
                intent.putExtra("description", description);
                intent.putExtra("beginTime", date.getTime());
                // The end time is the start time plus a fixed 20640000 milliseconds.
                intent.putExtra("endTime", date.getTime() + 20640000);
                startActivity(intent);
            } else {
                showSnackbar(rootView, getString(R.string.error_calendar));
            }
        } else {
            showSnackbar(rootView, getString(R.string.error));
        }

    }

    /**
     * Sums file lengths in bytes, recursing into subfolders, and returns 0 for a path that does
     * not exist. Example: two 3 MB files plus a subfolder with one 1 MB file give 7 MB in bytes.
     */
    private long computeFolderSize(File folder) {
        long size = 0;
        if (folder.exists()) {
            File[] fileList = folder.listFiles();
            for (int i = 0; i < fileList.length; i++) {
                if (fileList[i].isDirectory()) {
                    size += computeFolderSize(fileList[i]);
                } else {
                    size += fileList[i].length();
                }
            }
        }
        return size;
    }

    /**
     * Fills the album title from the row. The artist field is filled only when
     * readArtistFromFolder finds one artist shared by the folder's mp3 tags, and is hidden
     * otherwise. On OK the title and artist are written into the row's feed, then the folder is
     * renamed and the row is rebound.
     */
    public final void showRenameDialog(final int position) {
        dialogView = layoutInflater.inflate(R.layout.dialog_layout_rename_album, null, false);
        String artistFromFile = readArtistFromFolder(adapter.getFeedAt(position).getLink());
        if (artistFromFile != null) {
            ((EditText) dialogView.findViewById(R.id.artist_title_edit_text)).setText(artistFromFile);
        } else {
            dialogView.findViewById(R.id.artist_title_layout).setVisibility(View.GONE);
        }
        ((EditText) dialogView.findViewById(R.id.album_title_edit_text)).setText(adapter.getFeedAt(position).getTitle());

        new android.support.v7.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle).setCancelable(true).setTitle(adapter.getFeedAt(position).getTitle()).setView(dialogView).setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                // The feed fields are set before renameFolder, which builds the new folder name
                // from them. A hidden artist field is read back all the same.
                adapter.getFeedAt(position).setTitle(((EditText) dialogView.findViewById(R.id.album_title_edit_text)).getText().toString());
                adapter.getFeedAt(position).setArtist(((EditText) dialogView.findViewById(R.id.artist_title_edit_text)).getText().toString());
                renameFolder(adapter.getFeedAt(position));
                // Rebinds the row so it shows the new title and any updated link or image.
                adapter.notifyItemChanged(position);

            }
        }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

            }
        }).show();
    }

    /**
     * For the paged lists (those MixtapeAdapter gives a loading footer), puts the footer under the
     * rows and asks the subclass for the next page. While the footer is shown no further page is
     * requested.
     */
    private void loadNextPage() {
        // No adapter counts as list type 0, which is not paged.
        int type = adapter != null ? adapter.listType : 0;
        boolean paged = type == 10000 || type == 20000 || type == 30000 || type == 40000 || type == 50000 || type == 60000 || type == 76576;
        // Checking the footer flag prevents a second footer while a page is loading, and the item
        // count check skips empty lists.
        if (paged && !adapter.hasLoadingFooter && adapter.getItemCount() > 0) {
            // The footer is an empty MusicPlayerFeed added as the last row. appendMixtapes removes
            // it before adding the next page.
            adapter.feeds.add(new MusicPlayerFeed());
            adapter.hasLoadingFooter = true;
            adapter.notifyItemInserted(adapter.feeds.size() - 1);
            // After the footer is added the list is scrolled back to its first row.
            scrollListToStart();
        }
    }

    /**
     * MixtapeLoader reads a downloaded mixtape's title, and its artist from an "artist - title"
     * name, off the folder name, so the folder takes the new name; the cover named after the
     * folder goes along.
     */
    private static void renameFolder(MusicPlayerFeed feed) {
        // Example: artist "Artist" and title "Vol/2" give "Artist - Vol_2" in the same parent
        // folder. Nothing changes if the link is not a folder, the target name already exists or
        // the rename fails; the feed's title and artist, already set by the caller, then no longer
        // match the folder.
        File folder = new File(feed.getLink());
        String name = (TextUtils.isEmpty(feed.getArtist()) ? "" : feed.getArtist() + " - ") + feed.getTitle();
        File renamed = new File(folder.getParentFile(), name.replace(File.separatorChar, '_'));
        if (folder.isDirectory() && !renamed.exists() && folder.renameTo(renamed)) {
            feed.setLink(renamed.getAbsolutePath());
            // The cover is looked up under artwork inside the renamed folder, still under the old
            // folder name. The image path is updated only if renaming the cover succeeds.
            File cover = new File(renamed, "artwork" + File.separator + folder.getName() + ".jpg");
            if (cover.renameTo(new File(cover.getParentFile(), renamed.getName() + ".jpg"))) {
                feed.setImage(new File(cover.getParentFile(), renamed.getName() + ".jpg").getAbsolutePath());
            }
        }
    }

    /**
     * Empty hook, called by adapterListener and by the delete action.
     */
    protected void onItemSelected(int position) {

    }

    // Returns the artist shared by all mp3 files of the folder, or null when they differ or none is found
    private static String readArtistFromFolder(String tmp) {
        // The first mp3 found, in the order folder.list() gives, sets the candidate from its ID3v2
        // tag. Every mp3 is then compared with it, ignoring case, and any mismatch clears it.
        // Files without a v2 tag are skipped, and when the candidate is empty no comparison is
        // made. Example: three files tagged "X", "x" and "Y" give null, and "X", "x" and an
        // untagged file give "X".
        String artist = null;
        File folder = new File(tmp);
        if (folder.isDirectory()) {
            String[] files = folder.list();

            if (files.length > 0) {
                int index = 0;
                // Matching is case sensitive, so a name ending in ".MP3" is not taken as an mp3.
                while (index < files.length && !files[index].endsWith(".mp3")) {
                    index++;
                }
                if (index < files.length && !TextUtils.isEmpty(files[index])) {
                    try {
                        File file = new File(folder.getAbsolutePath() + "/" + files[index]);
                        if (file.exists()) {

                            MP3File mp3file = new MP3File(file);
                            artist = mp3file.getID3V2Tag() != null ? mp3file.getID3V2Tag().getArtist() : null;
                        } else {
                            artist = null;
                        }
                    } catch (Exception e) {
                        artist = null;
                    }

                }

                // The first mp3 is compared again here, which always matches itself.
                for (int i = 0; i < files.length; i++) {
                    if (!TextUtils.isEmpty(files[i]) && files[i].endsWith(".mp3")) {

                        try {
                            File file = new File(folder.getAbsolutePath() + "/" + files[i]);
                            if (file.exists()) {

                                MP3File mp3file = new MP3File(file);

                                // Any tag read error on a single file is ignored and the loop goes
                                // on.
                                if (mp3file.getID3V2Tag() != null
                                        && (!TextUtils.isEmpty(artist)) && !artist.equalsIgnoreCase(mp3file.getID3V2Tag().getArtist())
                                        ) {
                                    artist = null;
                                    break;
                                }
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            } else {
                artist = null;
            }
        } else {
            artist = null;
        }
        return artist;
    }

    /**
     * With a "playing" int array whose first two entries are both above -1, it consumes the
     * ordered broadcast, makes the first entry the selected row and rebinds both the new and the
     * old row. Example: with selectedIndex 4, the array [7, 0] rebinds rows 7 and 4 and sets
     * selectedIndex to 7. An entry of -1 leaves the broadcast for lower-priority receivers.
     */
    public BroadcastReceiver playerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The retry button's broadcast carries no "playing" array: a page without rows loads again.
            if (!intent.hasExtra("playing")) {
                // Only with no adapter are the paging counters zeroed; a list that already has an
                // adapter is left as it is.
                if (adapter == null) {
                    resetState();
                }
                return;
            }

            if (adapter != null) {
                // Both position[0] and position[1] are read, so a non-empty array needs at least
                // two entries.
                int[] position = intent.getExtras().getIntArray("playing");
                if (position != null && position.length != 0) {
                    if (position[0] > -1 && position[1] > -1
                            ) {
                        abortBroadcast();
                        int index = selectedIndex;
                        selectedIndex = position[0];
                        adapter.notifyItemChanged(position[0]);
                        // The old row is rebound only when it was set, differs from the new one
                        // and is not beyond the adapter's list size.
                        if (index > -1 && index != selectedIndex && adapter.getFeedsCopy().size() > 0 && adapter.getFeedsCopy().size() >= index) {
                            adapter.notifyItemChanged(index);
                        }

                    }
                }
            }


        }
    };

    /**
     * Sends a folder's files to the media scanner. paths keeps the same positions as files, so
     * entries for null or missing files stay null. The array is created only once an existing file
     * is found. Each scan whose Uri comes back null shows the scan-failed snackbar, and a failure
     * to start the scan is logged and shown as well.
     */
    private void scanMediaFiles(Context context, File[] files) {
        if (files != null && files.length > 0) {

            String[] paths = null;

            for (int i = 0; i < files.length; i++) {
                if (files[i] != null && files[i].exists()) {
                    if (paths == null) {
                        paths = new String[files.length];
                    }
                    paths[i] = files[i].getAbsolutePath();
                }
            }
            if (paths != null && paths.length > 0) {
                try {
                    MediaScannerConnection.scanFile(context, paths, null, new MediaScannerConnection.MediaScannerConnectionClient() {
                        @Override
                        public void onMediaScannerConnected() {

                        }

                        @Override
                        public void onScanCompleted(String s, Uri uri) {
                            if (uri == null) {
                                showSnackbar(rootView, getString(R.string.media_scanner_scan_failed));
                            }
                        }
                    });
                } catch (Exception ex) {
                    ErrorLogger.log(ex);
                    showSnackbar(rootView, getString(R.string.media_scanner_scan_failed));
                }
            }
        }
    }

    // Appends to the loaded queue when something is playing, otherwise starts a new playlist
    private void playOrAppend(List<MusicPlayerFeed> feeds) {
        // The copy is taken before the playback calls, so the controller never receives the
        // caller's list.
        if (feeds != null && feeds.size() > 0) {
            ArrayList<MusicPlayerFeed> copy = new ArrayList<>(feeds);
            try {
                if (copy.size() > 0) {
                    // An empty status text starts a new playlist at index 0; otherwise the tracks
                    // are appended starting from index 0 of the copy.
                    if (!TextUtils.isEmpty(PlaybackController.getStatusText())) {
                        PlaybackController.appendPlaylist(new ArrayList<MusicPlayerFeed>(copy), 0);
                    } else {
                        PlaybackController.setPlaylist(new ArrayList<MusicPlayerFeed>(copy), 0);
                    }
                } else {
                    showSnackbar(recyclerView, getString(R.string.error));
                }
            } catch (Exception ex) {
                showSnackbar(recyclerView, getString(R.string.error));
            }
        }
    }

    /**
     * Adds a whole mixtape to the playback queue and confirms with the first track's album title.
     * A null or empty list does nothing, and a failure in the controller shows the error snackbar.
     */
    private void addMixtapeToQueue(List<MusicPlayerFeed> feeds) {
        if (feeds != null && feeds.size() > 0) {
            ArrayList<MusicPlayerFeed> copy = new ArrayList<>(feeds);
            try {
                if (copy.size() > 0) {
                    PlaybackController.addToQueue(new ArrayList<MusicPlayerFeed>(copy));
                    showSnackbar(recyclerView, feeds.get(0).getAlbumTitle() + " " + getString(R.string.successfully_added_to_queue));
                } else {
                    showSnackbar(recyclerView, getString(R.string.error));
                }
            } catch (Exception ex) {
                showSnackbar(recyclerView, getString(R.string.error));
            }
        }
    }

    /**
     * Forwards adapter events to this fragment. New adapters receive it, onResume() reattaches it, and
     * onPause() clears it.
     */
    public final ProgressListener adapterListener = new ProgressListener() {

        @Override
        public void onProgress(int type, int position, int id) {
            // Adapter progress events are item actions here: type, position and view id go
            // straight to onItemAction.
            MixtapeListFragment.this.onItemAction(type, position, id);
        }

        public void onItemSelected(int position) {
            // Selection events go to the fragment's onItemSelected hook.
            MixtapeListFragment.this.onItemSelected(position);
        }
    };
}
