// Stand-in for the support library's android.support.v7.widget.LinearLayoutManager (vertical list).
package android.support.v7.widget;

import android.content.Context;

public class LinearLayoutManager extends RecyclerView.LayoutManager {
    public LinearLayoutManager(Context c) {}

    public int findFirstVisibleItemPosition() {
        for (int i = 0; i < list.items.getChildCount(); i++)
            if (list.items.getChildAt(i).getBottom() > list.getScrollY()) return i;
        return -1;
    }
}
