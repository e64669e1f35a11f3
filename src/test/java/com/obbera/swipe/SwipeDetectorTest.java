/*
 * Drives a SwipeDetector with a down event and an up event and records, in order, which listener
 * method it calls. A move counts as a swipe only if it is more than 100 px along an axis, and the
 * horizontal axis is checked first. Any other touch is a click, and the detector does not consume
 * it.
 */
package com.obbera.swipe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Which way a touch from down to up counts as a swipe (more than 100 px, horizontal first), and when it is a tap. */
@RunWith(RobolectricTestRunner.class)
public class SwipeDetectorTest {
    private final List<String> seen = new ArrayList<>();
    /**
     * Each callback appends its own name, so a test compares the whole order of calls in one
     * assertion.
     */
    private final SwipeDetector detector = new SwipeDetector(new SwipeListener() {
        public void right2left(View v) { seen.add("right2left"); }
        public void left2right(View v) { seen.add("left2right"); }
        public void bottom2top(View v) { seen.add("bottom2top"); }
        public void top2bottom(View v) { seen.add("top2bottom"); }
        public void clickEvent(View v) { seen.add("clickEvent"); }
    });

    private boolean touch(float downX, float downY, float upX, float upY) {
        // The down event must always be consumed; only the up event's result is returned, which
        // tells a swipe from a tap.
        assertTrue(detector.onTouch(null, MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, downX, downY, 0)));
        return detector.onTouch(null, MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, upX, upY, 0));
    }

    @Test
    public void swipeDirectionFollowsTheMovement() {
        assertTrue(touch(300, 300, 100, 300));
        assertTrue(touch(100, 300, 300, 250));
        assertTrue(touch(300, 100, 290, 300));
        assertTrue(touch(300, 300, 300, 100));
        // A diagonal move of 150 px on both axes is past the limit on both, yet it gives
        // left2right because the horizontal axis is checked first.
        assertTrue(touch(0, 0, 150, 150));
        assertEquals(Arrays.asList("right2left", "left2right", "top2bottom", "bottom2top", "left2right"), seen);
    }

    @Test
    public void movementOfAtMost100PixelsIsATapThatIsNotConsumed() {
        // Both axes move exactly 100 px, which is not more than 100, so the touch is a click and
        // onTouch returns false.
        assertFalse(touch(100, 100, 200, 0));
        assertEquals(Arrays.asList("clickEvent"), seen);
    }
}
