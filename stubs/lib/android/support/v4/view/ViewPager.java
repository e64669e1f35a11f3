// Stand-in for the support library's android.support.v4.view.ViewPager: makes the current page and offscreenPageLimit
// pages on each side, and shows only the current one.
package android.support.v4.view;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import java.util.HashMap;

public class ViewPager extends FrameLayout {
    PagerAdapter adapter;
    final HashMap<Integer, Object> pages = new HashMap<>();
    int current, limit = 1;

    public ViewPager(Context c) { super(c); }

    public void setAdapter(PagerAdapter a) {
        adapter = a;
        a.pager = this;
        pages.clear();
        current = 0;
        populate();
    }

    public PagerAdapter getAdapter() { return adapter; }

    public void setOffscreenPageLimit(int l) {
        limit = Math.max(1, l);
        populate();
    }

    public void setCurrentItem(int i) {
        current = i;
        populate();
    }

    public int getCurrentItem() { return current; }

    void populate() {
        int n = adapter == null ? 0 : adapter.getCount();
        if (n == 0) return;
        current = Math.max(0, Math.min(current, n - 1));
        // Pages that fall outside the range are kept rather than passed to destroyItem as in the
        // library, and pages other than the current one are hidden with GONE instead of laid out
        // side by side.
        for (int i = Math.max(0, current - limit); i <= Math.min(n - 1, current + limit); i++)
            if (!pages.containsKey(i)) pages.put(i, adapter.instantiateItem(this, i));
        Object page = pages.get(current);
        adapter.setPrimaryItem(this, current, page);
        for (int i = 0; i < getChildCount(); i++) {
            View v = getChildAt(i);
            v.setVisibility(adapter.isViewFromObject(v, page) ? VISIBLE : GONE);
        }
    }
}
