/*
 * Callback a playlist row uses to report its position together with the id of the view or menu
 * item the user picked.
 */
package com.mad.tihh.mixtapes.adapter;

public interface PlaylistItemListener {
    void onPlaylistItemAction(int position, int key);
}
