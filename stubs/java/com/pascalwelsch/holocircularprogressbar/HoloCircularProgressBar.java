// Stand-in for HoloCircularProgressBar (com.pascalwelsch.holocircularprogressbar), which no
// registry serves: a ring with an arc for the progress fraction, drawn clockwise from the top.
package com.pascalwelsch.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final float strokeWidth;
    private float progress;

    public HoloCircularProgressBar(Context context) {
        this(context, null);
    }

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Colours and the 4dp stroke are fixed and XML attributes are not read here, unlike the
        // library view, which takes its colours and stroke width from styled attributes.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);
        backgroundPaint.setColor(Color.argb(0x33, 0xFF, 0xFF, 0xFF));
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);
        progressPaint.setColor(Color.rgb(0x33, 0xB5, 0xE5));
    }

    /**
     * @param progress the fraction done, clamped to 0..1
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0f, Math.min(progress, 1f));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float inset = strokeWidth / 2f;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(bounds, 0f, 360f, false, backgroundPaint);
        canvas.drawArc(bounds, -90f, progress * 360f, false, progressPaint);
    }
}
