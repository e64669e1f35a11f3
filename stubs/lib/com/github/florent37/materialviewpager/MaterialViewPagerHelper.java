// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.MaterialViewPagerHelper.
package com.github.florent37.materialviewpager;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;

public class MaterialViewPagerHelper {
    static final MaterialViewPagerAnimator animator = new MaterialViewPagerAnimator();

    public static void registerRecyclerView(Activity a, RecyclerView rv, RecyclerView.OnScrollListener l) {
        // This only adds the listener, so nothing links the list to the header as in the library.
        if (l != null) rv.addOnScrollListener(l);
    }

    public static MaterialViewPagerAnimator getAnimator(Context c) { return animator; }
}
