/*
 * Draws a circular progress arc that is driven by frame time. Each onDraw turns the gap since
 * lastFrameTime into seconds. While spinning, that time moves a 90 degree arc around the circle.
 * Otherwise it moves currentProgress toward targetProgress at half a circle per second.
 * startSpinning and setProgress reset lastFrameTime, so idle time before them is not counted, and
 * both invalidate to start drawing. onDraw keeps calling invalidate only while spinning or while
 * progress has not reached its target.
 */
package com.mad.tihh.mixtapes.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

import com.mad.tihh.mixtapes.R;

/**
 * Small circular progress indicator. While spinning it draws a rotating arc; otherwise it draws
 * an arc of currentProgress (0 to 1) that moves toward targetProgress.
 */
public class MaterialProgress extends View {

    /**
     * Degrees the spinning arc advances per second; a 16 ms frame moves it about 3.7 degrees.
     */
    private static final float SPIN_DEGREES_PER_SECOND = 230f;
    private static final float SPIN_ARC_DEGREES = 90f;
    /**
     * Fraction of the full circle filled per second, so going from 0 to 1 takes two seconds.
     */
    private static final float FILL_PER_SECOND = 0.5f;

    public boolean spinning;
    public float currentProgress;
    public float targetProgress;

    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcBounds = new RectF();
    private final float barWidth;
    private float spinAngle;
    /**
     * Uptime of the previous frame; onDraw measures both animations from the gap between this and
     * now.
     */
    private long lastFrameTime;

    public MaterialProgress(final Context context) {
        this(context, null);
    }

    public MaterialProgress(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        // A 3 dp stroke in pixels; for example, density 2 gives a 6 px bar.
        barWidth = 3 * getResources().getDisplayMetrics().density;
        barPaint.setStyle(Paint.Style.STROKE);
        barPaint.setStrokeWidth(barWidth);
        barPaint.setStrokeCap(Paint.Cap.ROUND);
        barPaint.setColor(getResources().getColor(R.color.material_progress_bar));
    }

    public void startSpinning() {
        lastFrameTime = SystemClock.uptimeMillis();
        spinning = true;
        invalidate();
    }

    /**
     * Stops spinning and moves the arc toward the given fraction, clamped to 0..1.
     */
    public void setProgress(final float progress) {
        if (spinning) {
            spinning = false;
            // Leaving spin mode restarts the fill from an empty circle rather than from whatever
            // value was left over.
            currentProgress = 0f;
        }
        targetProgress = Math.max(0f, Math.min(progress, 1f));
        lastFrameTime = SystemClock.uptimeMillis();
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the arc path, so insetting by half its width keeps the whole
        // bar inside the padded bounds.
        final float inset = barWidth / 2f;
        arcBounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);

        final long now = SystemClock.uptimeMillis();
        final float seconds = (now - lastFrameTime) / 1000f;
        lastFrameTime = now;

        if (spinning) {
            // The modulo keeps the angle below 360; for example, 350 plus 0.05 s times 230 gives
            // 361.5, which becomes 1.5.
            spinAngle = (spinAngle + seconds * SPIN_DEGREES_PER_SECOND) % 360f;
            // Canvas angle 0 points to three o'clock, so subtracting 90 measures the spin from
            // twelve o'clock.
            canvas.drawArc(arcBounds, spinAngle - 90f, SPIN_ARC_DEGREES, false, barPaint);
            invalidate();
            return;
        }

        if (currentProgress != targetProgress) {
            final float step = seconds * FILL_PER_SECOND;
            if (currentProgress < targetProgress) {
                // The clamp stops the step from overshooting: at 0.9 toward 1.0 with a 0.5 s gap,
                // the step of 0.25 would give 1.15 but stops at 1.0. Reaching the target ends the
                // invalidate loop on the next frame.
                currentProgress = Math.min(currentProgress + step, targetProgress);
            } else {
                currentProgress = Math.max(currentProgress - step, targetProgress);
            }
            invalidate();
        }
        // At zero progress no arc is drawn at all.
        if (currentProgress > 0f) {
            canvas.drawArc(arcBounds, -90f, currentProgress * 360f, false, barPaint);
        }
    }
}
