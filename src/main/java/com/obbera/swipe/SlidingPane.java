/*
 * A SlidingPaneLayout that never intercepts touch or hover events and only logs each call. Events
 * are therefore dispatched to its child views rather than being taken over by the layout for
 * dragging.
 */
package com.obbera.swipe;

import android.content.Context;
import android.support.v4.widget.SlidingPaneLayout;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;

public class SlidingPane extends SlidingPaneLayout {

    public SlidingPane(Context context) {
        super(context);
    }

    public SlidingPane(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        Log.v("SlidingPaneLayoutSubclass", "onInterceptTouchEvent");
        return false;
    }

    @Override
    public boolean onInterceptHoverEvent(MotionEvent event) {
        Log.v("SlidingPaneLayoutSubclass", "onInterceptHoverEvent");
        return false;
    }
}
