package com.mad.tihh.mixtapes.adapter;

/**
 * Callback a queue row uses to report its position and the id of the clicked view.
 */
public interface QueueItemListener {
    void onQueueItemAction(int position, int key);
}
