/*
 * Looks up the views of one queue row by id, leaving any missing view null. Clicks on the
 * container only are reported as QueueItemListener calls carrying the row's layout position and
 * the clicked view's id.
 */
package com.mad.tihh.mixtapes.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mad.tihh.mixtapes.R;
import com.mad.tihh.mixtapes.widget.NowPlayingIndicatorView;
import com.mad.tihh.mixtapes.widget.SafeViewFlipper;

public final class QueueViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    public RelativeLayout container;
    public ImageView artwork;
    public TextView title, artist;
    public FrameLayout frame;
    public SafeViewFlipper flipper;
    public NowPlayingIndicatorView nowPlaying;
    public NowPlayingIndicatorView nowPaused;
    public QueueItemListener listener;
    private int sourceId;

    public QueueViewHolder(int type, View itemView, QueueItemListener listener) {
        super(itemView);
        this.sourceId = type;
        this.listener = listener;

        container = (RelativeLayout) itemView.findViewById(R.id.container);
        // Only the container has a click listener. The artwork, text and indicator views report
        // nothing when tapped.
        if (container != null)
            container.setOnClickListener(this);

        frame = (FrameLayout) itemView.findViewById(R.id.parent);

        artwork = (ImageView) itemView.findViewById(R.id.image);

        title = (TextView) itemView.findViewById(R.id.title);

        artist = (TextView) itemView.findViewById(R.id.artist);

        flipper = (SafeViewFlipper) itemView.findViewById(R.id.indicator_layout);

        nowPlaying = (NowPlayingIndicatorView) itemView.findViewById(R.id.now_playing);

        nowPaused = (NowPlayingIndicatorView) itemView.findViewById(R.id.now_paused);
        // The paused indicator's bars are reset once when the holder is created, not on each bind.
        if (nowPaused != null)
            nowPaused.resetBars();
    }

    @Override
    public final void onClick(View v) {
        // The position is the one currently laid out, taken at click time, and the listener is
        // called without a null check.
        listener.onQueueItemAction(getLayoutPosition(), v.getId());
    }
}
