// Stand-in for the support library's android.support.v4.app.FragmentStatePagerAdapter: each page is a fragment
// added into the pager; the primary page gets the menu and user-visible hints.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    final FragmentManager fm;
    Fragment primary;

    public FragmentStatePagerAdapter(FragmentManager fm) { this.fm = fm; }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // getItem runs on each instantiation in this stub, while the support library first reuses
        // a fragment it still holds for that position.
        Fragment f = getItem(position);
        if (f != primary) {
            f.setMenuVisibility(false);
            f.setUserVisibleHint(false);
        }
        fm.add(container, f);
        return f;
    }

    @Override
    public boolean isViewFromObject(View v, Object o) { return ((Fragment) o).getView() == v; }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object o) {
        if (o == primary) return;
        if (primary != null) {
            primary.setMenuVisibility(false);
            primary.setUserVisibleHint(false);
        }
        primary = (Fragment) o;
        if (primary != null) {
            primary.setMenuVisibility(true);
            primary.setUserVisibleHint(true);
        }
    }
}
