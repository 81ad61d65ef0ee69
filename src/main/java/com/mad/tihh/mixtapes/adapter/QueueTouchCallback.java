/*
 * Lets the user long-press to drag queue rows and swipe them away. Each change is applied to the
 * adapter's items list, announced to the adapter, and then repeated on PlaybackController with the
 * same positions, so the displayed queue and the playback queue stay in the same order.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v7.widget.helper.ItemTouchHelper;
import android.support.v7.widget.RecyclerView;

import com.mad.tihh.mixtapes.services.PlaybackController;

import java.util.Collections;

public final class QueueTouchCallback extends ItemTouchHelper.Callback {
    private final QueueAdapter adapter;

    public QueueTouchCallback(QueueAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public final boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public final boolean isItemViewSwipeEnabled() {
        return true;
    }

    @Override
    public final int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Movement flags: drag up/down, swipe start/end
        return 208947;
    }

    /**
     * Called each time the dragged row passes over another. Swapping the same two indices in both
     * lists keeps them aligned step by step. It returns true even when the list is empty and
     * nothing moved.
     */
    @Override
    public final boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        int fromPosition = viewHolder.getAdapterPosition();
        int toPosition = target.getAdapterPosition();
        if (adapter.items != null && adapter.items.size() > 0) {
            Collections.swap(adapter.items, fromPosition, toPosition);
            adapter.notifyItemMoved(fromPosition, toPosition);
            PlaybackController.moveQueueItem(fromPosition, toPosition);
        }
        return true;
    }

    @Override
    public final void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // The same index is removed from the adapter and from PlaybackController, so both lists
        // shift down by one together. The swipe direction is ignored.
        int position = viewHolder.getAdapterPosition();
        if (adapter.items != null && adapter.items.size() > 0) {
            adapter.items.remove(position);
            adapter.notifyItemRemoved(position);
            PlaybackController.removeQueueItem(position);
        }
    }
}
