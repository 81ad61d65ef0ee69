/*
 * Callback a list row uses to report an action id for a position.
 */
package com.mad.tihh.mixtapes.adapter;

public interface TrackActionListener {
    void onItemAction(int position, int action);
}
