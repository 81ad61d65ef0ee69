/*
 * Shows the user's playlists as a two-column grid and lets each one be opened, renamed or deleted.
 * The data comes from App: onListReady and the broadcast receiver both copy App's playlist list
 * and hand the copy to showPlaylists. showPlaylists builds a PlaylistsAdapter and registers the
 * RecyclerView and scroll listener with MaterialViewPagerHelper. Grid actions arrive in
 * onItemAction, which routes them to openPlaylist, the rename dialog or the delete confirmation. A
 * rename sends the create_new_playlist_success broadcast, and the receiver, registered from
 * onStart to onStop, tears down the adapter and rebuilds the grid from App's current list.
 */
package com.mad.tihh.mixtapes.playlists;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.activities.PlaylistActivity;
import com.mad.tihh.mixtapes.adapter.PlaylistsAdapter;
import com.mad.tihh.mixtapes.fragments.MixtapeListFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class PlaylistsFragment extends MixtapeListFragment {

    /**
     * The adapter this fragment creates. It is null until showPlaylists has run with a non-empty
     * list, and release() is called on it before it is dropped here or in onDestroy.
     */
    PlaylistsAdapter adapter2;

    // Reloads the playlist grid after a new playlist has been created.
    BroadcastReceiver newPlaylistReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context != null && intent != null && intent.getAction() != null) {
                if (intent.getAction().equals("create_new_playlist_success")) {
                    // Any exception during the rebuild is swallowed without a message.
                    try {
                        // The old adapter is released and dropped first, so nothing keeps using it
                        // once the grid is rebuilt.
                        if (adapter2 != null) {
                            adapter2.release();
                            adapter2 = null;
                        }

                        // Unregisters this activity from MaterialViewPagerHelper before
                        // showPlaylists registers the RecyclerView with it again.
                        MaterialViewPagerHelper.unregister(new WeakReference<Context>(getActivity()));

                        if (!App.isPlaylistNull()) {
                            final WeakReference<List<PlaylistsFeed>> playlistsFeedWeakReference = App.getPlaylists();
                            if (playlistsFeedWeakReference != null && playlistsFeedWeakReference.get() != null) {
                                // The list is copied before clear(), which empties only this weak
                                // reference object. The copy is what the new adapter holds.
                                final ArrayList<PlaylistsFeed> tempList = new ArrayList<PlaylistsFeed>(
                                        playlistsFeedWeakReference.get());
                                playlistsFeedWeakReference.clear();
                                showPlaylists(tempList);
                            } else {
                                // Falls back to loadingView.showError() when the reference is empty or
                                // already collected.
                                loadingView.showError();
                            }
                        } else {
                            loadingView.showError();
                        }
                    } catch (final Exception ignored) {
                    }
                }
            }
        }
    };

    public PlaylistsFragment() {
        super();
    }

    @Override
    public final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The same value is handed to every PlaylistsAdapter this fragment builds as its selected
        // index.
        selectedIndex = 9000000;
        columnCount = 2;
        // The grid layout is built from columnCount, so the two columns are set just before it.
        layoutManager = new GridLayoutManager(getActivity(), columnCount);
    }

    @Override
    public final void onResume() {
        super.onResume();
        if (adapter2 != null) {
            try {
                // Rebinds all items on each resume. An IllegalStateException thrown by the
                // RecyclerView at this point is ignored.
                adapter2.notifyItemRangeChanged(0, adapter2.getItemCount());
            } catch (final IllegalStateException ignored) {
            }
        }
    }

    @Override
    public final void onStop() {
        super.onStop();
        try {
            // Pairs with the registration in onStart(). An exception here, for example when the receiver
            // was never registered, is ignored.
            getActivity().unregisterReceiver(newPlaylistReceiver);
        } catch (final Exception ignored) {
        }
    }

    @Override
    protected final void resetState() {
        // A reset simply rebuilds the grid from App's current playlists.
        onListReady();
    }

    /**
     * Builds the grid from a copy of App's playlists, or falls back to loadingView.showError() when App
     * has none or the weak reference is empty.
     */
    @Override
    protected final void onListReady() {
        if (!App.isPlaylistNull()) {
            final WeakReference<List<PlaylistsFeed>> playlistsFeedWeakReference = App.getPlaylists();

            if (playlistsFeedWeakReference != null && playlistsFeedWeakReference.get() != null) {
                // As in the receiver, the copy is taken before the weak reference is cleared, and
                // showPlaylists keeps that copy.
                final ArrayList<PlaylistsFeed> tempList = new ArrayList<PlaylistsFeed>(
                        playlistsFeedWeakReference.get());
                playlistsFeedWeakReference.clear();
                showPlaylists(tempList);
            } else {
                loadingView.showError();
            }
        } else {
            loadingView.showError();
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("create_new_playlist_success");
        intentFilter.setPriority(999);

        // Registered here and unregistered in onStop, so the rename broadcast only rebuilds the
        // grid while the fragment is started.
        getActivity().registerReceiver(newPlaylistReceiver, intentFilter);
    }

    private void showPlaylists(final List<PlaylistsFeed> playlists) {
        // An empty list leaves the current adapter and the loading view as they are. Only the
        // refresh indicator is stopped below.
        if (playlists.size() > 0) {
            // The RecyclerView is detached from its current adapter, and the base class's adapter
            // field is cleared, before the new adapter is attached.
            recyclerView.setAdapter(null);

            if (adapter != null) {
                adapter = null;
            }

            // The cast holds because both callers pass an ArrayList copy.
            adapter2 = new PlaylistsAdapter(new WeakReference<ArrayList<PlaylistsFeed>>(
                    (ArrayList<PlaylistsFeed>) playlists), selectedIndex, adapterListener);

            recyclerView.setAdapter(adapter2);

            // Each time a new adapter is attached, the RecyclerView and scroll listener are
            // registered with MaterialViewPagerHelper.
            MaterialViewPagerHelper.registerRecyclerView(new WeakReference<Activity>(getActivity()),
                    new WeakReference<RecyclerView>(recyclerView),
                    new WeakReference<RecyclerView.OnScrollListener>(scrollListener));

            // The loading view is hidden only once there is something to show.
            loadingView.setVisibility(View.GONE);
        }

        // Runs for empty lists too, so a pull-to-refresh always ends.
        if (swipeRefresh != null) {
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    protected final void onItemAction(final int parentId, final int position, int action) {
        // The image, the grid cell and the open action all open the playlist. Rename and delete
        // first check for the playlist named playlist_TIHH_Playlist.
        switch (action) {
            case R.id.image:
                openPlaylist(position);
                break;
            case R.id.grid:
                openPlaylist(position);
                break;
            case R.id.open:
                openPlaylist(position);
                break;
            case R.id.edit_playlist_name:
                // The rename dialog is offered only when App has playlists and the one at this
                // position is not named playlist_TIHH_Playlist, ignoring case. Otherwise the
                // cannot-edit message shows, including when App has no playlists.
                if (!App.isPlaylistNull() && !App.getPlaylistName(position).equalsIgnoreCase("playlist_TIHH_Playlist")) {
                    showRenamePlaylistDialog(position);
                } else {
                    showSnackbar(rootView, getString(R.string.cannot_edit_default_playlist));
                }
                break;
            case R.id.delete_playlist:
                // When App has no playlists, the delete action does nothing.
                if (!App.isPlaylistNull()) {
                    // The default playlist may only be deleted while other playlists exist.
                    if (App.getPlaylistName(position).equalsIgnoreCase("playlist_TIHH_Playlist")) {
                        if (App.getNumberOfPlaylists() > 1) {
                            confirmDelete(position);
                        } else {
                            showSnackbar(rootView, getString(R.string.cannot_delete_default_playlist));
                        }
                    } else {
                        confirmDelete(position);
                    }
                }
                break;
        }
    }

    private void openPlaylist(final int position) {
        final Intent playlistIntent = new Intent(getActivity(), PlaylistActivity.class);

        // Every guard must pass: App has playlists, the position is below their count, and
        // translated names exist. If any fails, the tap is ignored with no message; an empty
        // playlist gets a snackbar instead of opening.
        if (!App.isPlaylistNull() && App.getNumberOfPlaylists() > 0
                && position < App.getNumberOfPlaylists() && App.getSizeOfPlaylistsTranslatedNames() > 0) {
            if (App.getNumberOfSongsInPlaylists(position) > 0) {
                // PlaylistActivity receives the stored name, the translated name as its title, and
                // the cover image held by the adapter.
                playlistIntent.putExtra("playlist", App.getPlaylistName(position));
                playlistIntent.putExtra("title", App.getPlaylistTranslatedName(position));
                playlistIntent.putExtra("album_art", adapter2.coverImage);

                startActivity(playlistIntent);
            } else {
                showSnackbar(rootView, getString(R.string.playlist_is_empty));
            }
        }
    }

    /**
     * Renames the playlist's table through App.renamePlaylist. An empty name or one another
     * playlist already shows (ignoring case) is refused on the field and the dialog stays open.
     */
    private void showRenamePlaylistDialog(final int position) {
        dialogView = layoutInflater.inflate(R.layout.dialog_layout_create_new_playlist, null, false);
        final EditText nameEdit = (EditText) dialogView.findViewById(R.id.create_new_playlist_edit_text);
        nameEdit.setText(App.getPlaylistTranslatedName(position));
        // The positive button starts with a null listener and gets its own click handler once the
        // dialog is shown. The default handler would dismiss the dialog even when the name is
        // refused.
        final android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(
                getActivity(), R.style.MyAlertDialogStyle)
                .setCancelable(true)
                .setTitle(getString(R.string.menu_edit_playlist_name))
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes, null)
                .setNegativeButton(android.R.string.cancel, null)
                .create();
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(final DialogInterface d) {
                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        final String newName = nameEdit.getText().toString();
                        if (TextUtils.isEmpty(newName)) {
                            nameEdit.setError(getString(R.string.text_cannot_be_empty));
                            return;
                        }
                        // The duplicate check compares against translated names, ignoring case,
                        // and includes this playlist's own name. Saving the prefilled name
                        // unchanged is therefore refused as already existing.
                        for (int i = 0; i < App.getNumberOfPlaylists(); i++) {
                            if (App.getPlaylistTranslatedName(i).equalsIgnoreCase(newName)) {
                                nameEdit.setError(getString(R.string.playlist_already_exists));
                                return;
                            }
                        }
                        // The stored name is the entered text with spaces replaced by underscores
                        // and prefixed with playlist_. For example, Road Trip becomes
                        // playlist_Road_Trip.
                        App.renamePlaylist(App.getPlaylistName(position), "playlist_" + newName.replace(" ", "_"));
                        // This broadcast makes newPlaylistReceiver rebuild the grid, if the
                        // fragment is started.
                        getActivity().sendBroadcast(new Intent("create_new_playlist_success"));
                        dialog.dismiss();
                    }
                });
            }
        });
        dialog.show();
    }

    private void confirmDelete(final int position) {
        dialogView = layoutInflater.inflate(R.layout.dialog_layout_delete, null,
                false);

        ((TextView) dialogView
                .findViewById(R.id.dialog_message_delete))
                .setText(getString(R.string.delete_playlist_confirmation));

        new android.support.v7.app.AlertDialog.Builder(
                getActivity(),
                R.style.MyAlertDialogStyle
        )
                .setCancelable(true)
                .setTitle(getString(R.string.delete) + " - \"" + App.getPlaylistTranslatedName(position) + "\"")
                .setView(dialogView)
                .setPositiveButton(android.R.string.yes,
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(
                                    final android.content.DialogInterface dialog,
                                    final int which) {
                                // If deleting or updating the list throws, a failure snackbar
                                // names the playlist that App reports at this position.
                                try {
                                    // The playlist is deleted in App first, then removed from the
                                    // adapter's list at the same position. The adapter's order
                                    // must therefore match App's.
                                    App.deletePlaylist(App.getPlaylistName(position));

                                    adapter2.playlists.remove(position);
                                    adapter2.notifyItemRemoved(position);
                                    // Rebinds the one item that has moved into the removed
                                    // position.
                                    adapter2.notifyItemRangeChanged(position, 1);
                                } catch (final Exception e) {
                                    showSnackbar(rootView, getString(R.string.failed_to_delete) + " " + App.getPlaylistTranslatedName(position));
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new android.content.DialogInterface.OnClickListener() {
                            // Cancel only closes the dialog.
                            @Override
                            public void onClick(
                                    final android.content.DialogInterface dialog,
                                    final int which) {
                            }
                        })
                .show();
    }

    @Override
    public final void onPause() {
        super.onPause();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // The adapter is released along with the fragment, as the receiver does before a rebuild.
        if (adapter2 != null) {
            adapter2.release();
            adapter2 = null;
        }
    }

}
