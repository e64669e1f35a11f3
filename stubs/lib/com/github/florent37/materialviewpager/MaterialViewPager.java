// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.MaterialViewPager: a coloured header with
// an image (the layout's own child views are put in it too), a toolbar, the layout's own PagerSlidingTabStrip and the
// ViewPager.
package com.github.florent37.materialviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import com.astuetz.PagerSlidingTabStrip;
import com.nostra13.universalimageloader.core.ImageLoader;

public class MaterialViewPager extends LinearLayout {
    final FrameLayout header;
    final ImageView image;
    final Toolbar toolbar;
    PagerSlidingTabStrip tabs;
    final ViewPager pager;

    public MaterialViewPager(Context c, AttributeSet a) {
        super(c, a);
        setOrientation(VERTICAL);
        header = new FrameLayout(c);
        image = new ImageView(c);
        image.setScaleType(ImageView.ScaleType.CENTER_CROP);
        header.addView(image, -1, -1);
        addView(header, -1, (int) (160 * getResources().getDisplayMetrics().density));
        addView(toolbar = new Toolbar(c), -1, -2);
        pager = new ViewPager(c);
        pager.setId(generateViewId());
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        while (getChildCount() > 2) {
            android.view.View v = getChildAt(2);
            removeViewAt(2);
            if (v instanceof PagerSlidingTabStrip) tabs = (PagerSlidingTabStrip) v;
            else header.addView(v);
        }
        addView(tabs, -1, -2);
        addView(pager, new LayoutParams(-1, 0, 1));
    }

    public ViewPager getViewPager() { return pager; }

    public PagerSlidingTabStrip getPagerTitleStrip() { return tabs; }

    public Toolbar getToolbar() { return toolbar; }

    /**
     * The fadeDuration is ignored, so the colour changes at once instead of with the library's
     * fade.
     */
    public void setColor(int color, int fadeDuration) { header.setBackgroundColor(color); }

    public void setImageUrl(String url, int fadeDuration) {
        // Nothing is loaded until the app has initialised Universal Image Loader, and fadeDuration
        // is ignored.
        if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().displayImage(url, image);
    }
}
