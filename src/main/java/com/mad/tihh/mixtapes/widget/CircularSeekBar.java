/*
 * Keeps progress within 0..max and redraws on each change. Code calls and drags on the ring both
 * go through one private setter, which clamps the value, drops no-op changes and then tells the
 * listener whether the user made the change. onDraw sizes the ring from the smaller side of the
 * view minus the stroke width, and onTouchEvent turns the touch angle into a progress value. A
 * drag counts only if it begins near the ring, and the tracking flag carries that decision through
 * the move and up events that follow.
 */
package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.mad.tihh.mixtapes.R;

/**
 * Circular seek bar: a ring track with a progress arc that starts at the top and runs clockwise.
 * Dragging on the ring moves the progress and reports it to the listener as a user change.
 */
public class CircularSeekBar extends View {

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float strokeWidth;
    private int max = 100;
    private int progress;
    private boolean tracking;
    private PositionToggleListener listener;

    public CircularSeekBar(final Context context) {
        this(context, null);
    }

    public CircularSeekBar(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // This is 4 dp in pixels. It sets both stroke widths, the ring inset and the touch
        // tolerance.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        // Colour 0 is transparent, so the inside stays unpainted until setCircleFillColor is
        // called.
        fillPaint.setColor(0);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(getResources().getColor(R.color.circular_seek_bar_track));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(getResources().getColor(R.color.circular_seek_bar_progress));
    }

    public void setOnSeekBarChangeListener(final PositionToggleListener listener) {
        this.listener = listener;
    }

    public void setCircleFillColor(final int color) {
        fillPaint.setColor(color);
        invalidate();
    }

    public void setMax(final int max) {
        // A negative max becomes 0. Progress above the new max is pulled down, which notifies the
        // listener as a non-user change.
        this.max = Math.max(max, 0);
        if (progress > this.max) {
            setProgress(this.max, false);
        }
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    // Also the setter of the "progress" property that the player animates.
    public void setProgress(final int progress) {
        setProgress(progress, false);
    }

    private void setProgress(final int value, final boolean fromUser) {
        final int clamped = Math.max(0, Math.min(value, max));
        // Equal values return early, so the listener hears only real changes. With max 100,
        // setProgress(150) twice notifies once, with 100.
        if (clamped == progress) {
            return;
        }
        progress = clamped;
        invalidate();
        if (listener != null) {
            listener.onPositionToggled(progress, fromUser);
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Inset by a full stroke width so the stroke, centred on the radius, fits inside the view.
        // A 200 px wide view with an 8 px stroke gives radius 92.
        final float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
        if (radius <= 0) {
            return;
        }
        final float cx = getWidth() / 2f;
        final float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius, fillPaint);
        canvas.drawCircle(cx, cy, radius, trackPaint);
        // Zero progress or zero max draws no arc. Otherwise the sweep is the progress share of 360
        // degrees, so 25 of 100 sweeps 90 degrees clockwise from -90, the top.
        if (max > 0 && progress > 0) {
            arcBounds.set(cx - radius, cy - radius, cx + radius, cy + radius);
            canvas.drawArc(arcBounds, -90f, 360f * progress / max, false, progressPaint);
        }
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (!isEnabled() || max <= 0) {
            return false;
        }
        final float dx = event.getX() - getWidth() / 2f;
        final float dy = event.getY() - getHeight() / 2f;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the ring starts a seek; the inside stays free for the views below.
                final float radius = Math.min(getWidth(), getHeight()) / 2f - strokeWidth;
                final double distance = Math.hypot(dx, dy);
                // The tolerance is four stroke widths on either side of the ring. With an 8 px
                // stroke and radius 92, a touch between 60 and 124 px from the centre starts a
                // seek.
                tracking = Math.abs(distance - radius) <= 4 * strokeWidth;
                if (!tracking) {
                    return false;
                }
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture mid-drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                if (!tracking) {
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                tracking = false;
                return true;
            default:
                // Other actions, such as extra pointers, are consumed only while a drag is in
                // progress.
                return tracking;
        }
        // Angle measured clockwise from the top of the ring.
        double degrees = Math.toDegrees(Math.atan2(dx, -dy));
        // atan2(dx, -dy) ranges over -180..180 with 0 at the top. Folding negatives into 0..360
        // keeps the left half from mapping to negative progress: a touch straight left gives -90,
        // then 270, which is 75 with max 100.
        if (degrees < 0) {
            degrees += 360;
        }
        // Rounding can reach max just left of the top, for example 359 degrees with max 100 rounds
        // to 100.
        setProgress((int) Math.round(degrees / 360 * max), true);
        if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            // The drag ends only after its final position is applied, so the release point still
            // counts.
            tracking = false;
        }
        return true;
    }
}
