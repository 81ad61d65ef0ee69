package com.mad.tihh.mixtapes.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * White text whose opacity follows alpha, from 0 (invisible) to 1 (opaque). The owner changes alpha
 * and sets the text again to redraw.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {
    public float alpha = 1f;

    public AlphaForegroundColorSpan() {
        super(Color.WHITE);
    }

    @Override
    public int getForegroundColor() {
        int color = super.getForegroundColor();
        return Color.argb((int) (Math.max(0f, Math.min(1f, alpha)) * 255), Color.red(color),
                Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(getForegroundColor());
    }
}
