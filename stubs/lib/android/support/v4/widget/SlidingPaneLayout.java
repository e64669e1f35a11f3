// Stand-in for the support library's android.support.v4.widget.SlidingPaneLayout (its constructors only).
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class SlidingPaneLayout extends FrameLayout {
    public SlidingPaneLayout(Context c) { super(c); }

    public SlidingPaneLayout(Context c, AttributeSet a) { super(c, a); }
}
