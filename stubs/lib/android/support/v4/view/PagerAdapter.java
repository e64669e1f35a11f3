// Stand-in for the support library's android.support.v4.view.PagerAdapter: supplies a ViewPager's pages.
package android.support.v4.view;

import android.view.View;
import android.view.ViewGroup;

public abstract class PagerAdapter {
    ViewPager pager;

    public abstract int getCount();

    public abstract Object instantiateItem(ViewGroup container, int position);

    public abstract boolean isViewFromObject(View v, Object o);

    public CharSequence getPageTitle(int position) { return null; }

    public void setPrimaryItem(ViewGroup container, int position, Object o) {}

    public void notifyDataSetChanged() {
        if (pager != null) pager.populate();
    }
}
