/*
 * Shows a mixtape's tracks in a RecyclerView fed by a loader and hands the list to the playback
 * controller when a track's play action fires. onCreateView builds the list and binds to the
 * playback service. onActivityCreated then starts loading, and onLoadFinished passes the result to
 * showTracks, which copies it into tracks and builds the adapter. Subclasses can override
 * loadTracks to supply tracks another way, as long as they still call showTracks. releaseResources
 * releases the adapter and drops the tracks and the service binding.
 */
package com.mad.tihh.mixtapes.musicplayer;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.adapter.TrackListAdapter;
import com.mad.tihh.mixtapes.feed.MixtapeFeedLoader2;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.playback.ProgressListener;
import com.mad.tihh.mixtapes.services.PlaybackController;
import com.mad.tihh.mixtapes.services.ServiceBinding;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The tracks of one mixtape, loaded from the "url" argument under a header made of the "title",
 * "album_artist" and "image" arguments. Play starts the mixtape at the chosen track.
 */
public class MixtapeDetailsFragment extends Fragment
        implements LoaderManager.LoaderCallbacks<List<MusicPlayerFeed>>, ServiceConnection {

    protected RecyclerView list;
    protected TrackListAdapter adapter;
    /**
     * The list the play listener indexes into; null before the first showTracks and after
     * releaseResources.
     */
    protected List<MusicPlayerFeed> tracks;
    private ServiceBinding binding;

    private final ProgressListener trackListener = new ProgressListener() {
        @Override
        public void onProgress(int id, int position, int action) {
            // Other actions are ignored, and a position at or past the end of the current list is
            // rejected.
            if (action == R.id.play && tracks != null && position < tracks.size()) {
                PlaybackController.setPlaylist(tracks, position);
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new RecyclerView(getActivity());
        list.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Weak references keep the controller from holding the activity or this fragment alive;
        // the returned binding is kept so releaseResources can unbind it.
        binding = PlaybackController.bind(new WeakReference<Context>(getActivity()),
                new WeakReference<ServiceConnection>(this));
        return list;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadTracks();
    }

    protected void loadTracks() {
        // Loader id 20 with the fragment arguments as args; initLoader reuses an existing loader
        // with that id, so a recreated view gets its result without a new load.
        getLoaderManager().initLoader(20, getArguments(), this);
    }

    @Override
    public Loader<List<MusicPlayerFeed>> onCreateLoader(int id, Bundle args) {
        // The url argument is passed in two positions, as the feed location and as the last
        // parameter.
        return new MixtapeFeedLoader2(getActivity(), 0, args.getString("url"), args.getString("image"),
                args.getString("title"), args.getString("album_artist"), args.getString("url"));
    }

    @Override
    public void onLoadFinished(Loader<List<MusicPlayerFeed>> loader, List<MusicPlayerFeed> result) {
        showTracks(result);
    }

    @Override
    public void onLoaderReset(Loader<List<MusicPlayerFeed>> loader) {
    }

    protected void showTracks(List<MusicPlayerFeed> result) {
        // Skips a null result, and skips when onCreateView has not yet created the list.
        if (result == null || list == null) {
            return;
        }
        // tracks gets its own copy, so positions from the play listener are resolved against a
        // list that later changes to the loader's list do not touch.
        tracks = new ArrayList<>(result);
        Bundle args = getArguments();
        // The adapter receives a second, separate copy behind a weak reference, so its list and
        // tracks are different objects.
        adapter = new TrackListAdapter(new WeakReference<>(new ArrayList<>(tracks)), 0,
                args.getString("title"), args.getString("album_artist"), args.getString("image"), trackListener);
        list.setAdapter(adapter);
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }

    /** Lets go of the track list and the audio service; the activity calls this when it closes. */
    public void releaseResources() {
        // Each step checks for null first, so calling releaseResources before loading or a second
        // time does nothing extra.
        if (adapter != null) {
            adapter.release();
            adapter = null;
        }
        tracks = null;
        if (binding != null) {
            // binding is cleared right after unbinding, so a second call does not unbind again.
            PlaybackController.unbind(binding);
            binding = null;
        }
    }
}
