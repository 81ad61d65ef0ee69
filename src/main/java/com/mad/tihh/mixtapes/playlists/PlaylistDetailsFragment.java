package com.mad.tihh.mixtapes.playlists;

import com.mad.tihh.mixtapes.App;
import com.mad.tihh.mixtapes.model.MusicPlayerFeed;
import com.mad.tihh.mixtapes.musicplayer.MixtapeDetailsFragment;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The songs of the saved playlist named by the "playlist" argument, shown and played like a
 * mixtape's tracks.
 */
public class PlaylistDetailsFragment extends MixtapeDetailsFragment {

    @Override
    protected void loadTracks() {
        WeakReference<List<MusicPlayerFeed>> songs = App.getSongsFromPlaylist(getArguments().getString("playlist"));
        showTracks(songs != null ? songs.get() : null);
    }
}
