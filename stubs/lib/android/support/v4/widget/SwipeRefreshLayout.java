// Stand-in for the support library's android.support.v4.widget.SwipeRefreshLayout: a downward pull on its content
// (when the content is at its top) shows the progress spinner and calls the listener.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    OnRefreshListener listener;
    ProgressBar spinner;
    boolean refreshing;
    float downY;

    public SwipeRefreshLayout(Context c, AttributeSet a) { super(c, a); }

    public void setOnRefreshListener(OnRefreshListener l) { listener = l; }

    /**
     * The colours are ignored here, while the library tints its spinner with them.
     */
    public void setColorSchemeColors(int... colors) {}

    public boolean isRefreshing() { return refreshing; }

    public void setRefreshing(boolean r) {
        refreshing = r;
        if (spinner == null) {
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(-2, -2, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
        }
        spinner.setVisibility(r ? VISIBLE : GONE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) { return pull(e); }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        pull(e);
        return true;
    }

    boolean pull(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) downY = e.getY();
        else if (e.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
                && e.getY() - downY > 64 * getResources().getDisplayMetrics().density
                && (getChildCount() == 0 || !getChildAt(0).canScrollVertically(-1))) {
            // This fires during the move, whereas the library waits until the finger is lifted
            // past the trigger distance.
            setRefreshing(true);
            if (listener != null) listener.onRefresh();
            return true;
        }
        return false;
    }
}
