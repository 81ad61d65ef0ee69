/*
 * A Picasso transformation that crops a bitmap to a circle with antialiased edges, drawn through a
 * clamped BitmapShader. key() gives Picasso a fixed cache key, so circled results are cached apart
 * from plain ones.
 */
package com.mad.tihh.mixtapes.transform;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader.TileMode;
import android.os.Build;

import com.squareup.picasso.Transformation;

public final class CircleTransformation implements Transformation {
    public CircleTransformation() {
        super();
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result;
        // From API 14 the source is first center-cropped to a square. For example, a 200x100
        // bitmap gives size 100 and a crop starting at x 50, y 0.
        if (Build.VERSION.SDK_INT > 13) {
            int size = Math.min(source.getWidth(), source.getHeight());
            Bitmap squared = Bitmap.createBitmap(source, (source.getWidth() - size) / 2, (source.getHeight() - size) / 2, size, size);
            // Picasso expects the input to be recycled when a different bitmap is returned.
            // createBitmap can return the source itself, so the source is only recycled when a
            // copy was made.
            if (squared != source && !source.isRecycled()) {
                source.recycle();
            }

            Bitmap circle = Bitmap.createBitmap(size, size, source.getConfig() != null ? source.getConfig() : Config.ARGB_8888);
            Canvas canvas = new Canvas(circle);
            Paint paint = new Paint();
            paint.setShader(new BitmapShader(squared, TileMode.CLAMP, TileMode.CLAMP));
            paint.setAntiAlias(true);
            float radius = size / 2.0F;
            canvas.drawCircle(radius, radius, radius, paint);
            result = circle;
            if (!squared.isRecycled()) {
                squared.recycle();
            }
        }
        else {
            // Older releases keep the full size. A 200x100 source gives radius 50 centred at (50,
            // 50), so the circle sits at the left edge and the rest of the bitmap stays
            // transparent.
            float radius = Math.min(source.getWidth(), source.getHeight()) / 2.0F;
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setShader(new BitmapShader(source, TileMode.CLAMP, TileMode.CLAMP));
            Bitmap circle = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Config.ARGB_8888);
            new Canvas(circle).drawCircle(radius, radius, radius, paint);
            result = circle;
            if (source != circle && !source.isRecycled()) {
                source.recycle();
            }
        }

        return result;
    }

    @Override
    public String key() {
        return "circle";
    }
}
