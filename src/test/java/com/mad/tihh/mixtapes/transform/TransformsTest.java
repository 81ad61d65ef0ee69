/*
 * Runs under Robolectric's native graphics mode so that bitmap pixels are really drawn and read,
 * and checks the blur and circle transforms on a 40 by 30 bitmap.
 */
package com.mad.tihh.mixtapes.transform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransformsTest {

    @Test
    public void smallBlurKeepsSizeAndSoftensOnlyNearAnEdge() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLACK);
        // Columns 0 to 19 stay black and columns 20 to 39 turn white, which gives one vertical
        // edge between x 19 and x 20.
        for (int x = 20; x < 40; x++) {
            for (int y = 0; y < 30; y++) {
                source.setPixel(x, y, Color.WHITE);
            }
        }

        Bitmap blurred = Transforms.getSmallBlurTransform().transform(source);

        assertEquals(40, blurred.getWidth());
        assertEquals(30, blurred.getHeight());
        // The transform recycles its input, so a caller must not use the source bitmap afterwards.
        assertTrue(source.isRecycled());
        // Column 19 touches the white half, so its red channel must land strictly between 0 and
        // 255. Column 0 is twenty pixels away and must stay pure black.
        int edge = Color.red(blurred.getPixel(19, 15));
        assertTrue(edge > 0 && edge < 255);
        assertEquals(Color.BLACK, blurred.getPixel(0, 15));
    }

    @Test
    public void circleCropsToTheShorterSideWithClearCorners() {
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.RED);

        Bitmap circle = Transforms.getCircleTransform().transform(source);

        // The shorter side, 30, sets both sides of the result; the corner pixel lies outside the
        // circle and the centre pixel inside it.
        assertEquals(30, circle.getWidth());
        assertEquals(30, circle.getHeight());
        assertEquals(0, Color.alpha(circle.getPixel(0, 0)));
        assertEquals(Color.RED, circle.getPixel(15, 15));
    }
}
