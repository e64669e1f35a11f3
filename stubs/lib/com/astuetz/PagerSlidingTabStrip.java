// Stand-in for com.astuetz.PagerSlidingTabStrip: one tab per page of the ViewPager's adapter, titled by
// getPageTitle; a tab click selects its page.
package com.astuetz;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class PagerSlidingTabStrip extends HorizontalScrollView {
    final LinearLayout row;
    Typeface typeface;
    int style;

    public PagerSlidingTabStrip(Context c, AttributeSet a) {
        super(c, a);
        addView(row = new LinearLayout(c));
    }

    public void setTypeface(Typeface t, int s) {
        typeface = t;
        style = s;
        for (int i = 0; i < row.getChildCount(); i++) ((TextView) row.getChildAt(i)).setTypeface(t, s);
    }

    public void setViewPager(ViewPager pager) {
        row.removeAllViews();
        PagerAdapter a = pager.getAdapter();
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < a.getCount(); i++) {
            final int page = i;
            TextView tab = new TextView(getContext());
            tab.setText(a.getPageTitle(i));
            tab.setTypeface(typeface, style);
            tab.setPadding(pad, pad, pad, pad);
            // Selection follows only tab clicks here; the library also tracks swipes through a
            // page change listener and draws an indicator under the selected tab.
            tab.setOnClickListener(v -> {
                pager.setCurrentItem(page);
                select(page);
            });
            row.addView(tab);
        }
        select(pager.getCurrentItem());
    }

    void select(int page) {
        for (int i = 0; i < row.getChildCount(); i++) {
            row.getChildAt(i).setSelected(i == page);
            row.getChildAt(i).setAlpha(i == page ? 1f : 0.6f);
        }
    }
}
