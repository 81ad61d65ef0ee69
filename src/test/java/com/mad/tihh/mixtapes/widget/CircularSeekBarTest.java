/*
 * Builds the seek bar on a bare Application and lays it out as 200 by 200 pixels, so its centre is
 * at (100, 100). Each position toggle is recorded as text, such as "50 by user", so the tests can
 * check clamping and seeking by touch.
 */
package com.mad.tihh.mixtapes.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircularSeekBarTest {

    private CircularSeekBar seekBar;
    private final List<String> reported = new ArrayList<>();

    @Before
    public void layOut() {
        seekBar = new CircularSeekBar(RuntimeEnvironment.getApplication());
        seekBar.layout(0, 0, 200, 200);
        seekBar.setOnSeekBarChangeListener(new PositionToggleListener() {
            @Override
            public void onPositionToggled(int position, boolean fromUser) {
                reported.add(position + (fromUser ? " by user" : ""));
            }
        });
    }

    @Test
    public void progressStaysWithinMax() {
        seekBar.setMax(100);
        // A progress past the maximum is cut down to it, and lowering the maximum to 40 also cuts
        // the stored progress from 100 down to 40.
        seekBar.setProgress(150);
        assertEquals(100, seekBar.getProgress());

        seekBar.setMax(40);
        assertEquals(40, seekBar.getProgress());
    }

    @Test
    public void touchOnTheRingSeeksAndReportsAUserChange() {
        seekBar.setMax(200);

        // The centre is left to the views beneath.
        assertFalse(seekBar.onTouchEvent(down(100, 100)));
        // A quarter turn clockwise from the top, on the ring.
        seekBar.onTouchEvent(down(196, 100));

        // The point (196, 100) lies 96 pixels right of the centre, and a quarter of the maximum
        // 200 is 50. The list holds only one entry because the touch at the centre reported
        // nothing.
        assertEquals(50, seekBar.getProgress());
        assertEquals("[50 by user]", reported.toString());
    }

    private static MotionEvent down(float x, float y) {
        long now = SystemClock.uptimeMillis();
        // A bare ACTION_DOWN with equal down and event times and no meta state.
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    }
}
