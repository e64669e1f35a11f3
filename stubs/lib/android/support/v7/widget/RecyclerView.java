// Stand-in for the support library's android.support.v7.widget.RecyclerView: a vertical scrolling list that creates
// and binds one item view per adapter position (no recycling) and reports scrolls to its OnScrollListeners.
package android.support.v7.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import java.util.ArrayList;

public class RecyclerView extends ScrollView {
    public abstract static class Adapter<VH extends ViewHolder> {
        final ArrayList<AdapterDataObserver> observers = new ArrayList<>();

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public void registerAdapterDataObserver(AdapterDataObserver o) { observers.add(o); }

        public final void notifyDataSetChanged() {
            for (AdapterDataObserver o : new ArrayList<>(observers)) o.onChanged();
        }

        /**
         * This rebinds every item, where the library removes and animates only that one.
         */
        public final void notifyItemRemoved(int position) { notifyDataSetChanged(); }
    }

    public abstract static class AdapterDataObserver {
        public void onChanged() {}
    }

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View v) { itemView = v; }

        public final int getPosition() { return position; }
    }

    public abstract static class LayoutManager {
        RecyclerView list;

        /**
         * Counts the item views that overlap the visible area, or all of them while the height is
         * still 0; the library instead counts the children it has attached.
         */
        public int getChildCount() {
            int n = 0, top = list.getScrollY(), h = list.getHeight();
            for (int i = 0; i < list.items.getChildCount(); i++) {
                View v = list.items.getChildAt(i);
                if (h == 0 || v.getBottom() > top && v.getTop() < top + h) n++;
            }
            return n;
        }

        public int getItemCount() { return list.adapter == null ? 0 : list.adapter.getItemCount(); }
    }

    public abstract static class OnScrollListener {
        public void onScrolled(RecyclerView rv, int dx, int dy) {}
    }

    final LinearLayout items;
    final ArrayList<OnScrollListener> scrollListeners = new ArrayList<>();
    final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() { bind(); }
    };
    Adapter adapter;

    public RecyclerView(Context c, AttributeSet a) {
        super(c, a);
        items = new LinearLayout(c);
        items.setOrientation(LinearLayout.VERTICAL);
        addView(items, new LayoutParams(-1, -2));
    }

    public void setLayoutManager(LayoutManager m) { m.list = this; }

    /**
     * This is ignored here.
     */
    public void setHasFixedSize(boolean f) {}

    public void setAdapter(Adapter a) {
        if (adapter != null) adapter.observers.remove(observer);
        adapter = a;
        a.registerAdapterDataObserver(observer);
        bind();
    }

    public void addOnScrollListener(OnScrollListener l) { scrollListeners.add(l); }

    @SuppressWarnings("unchecked")
    void bind() {
        items.removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ViewHolder h = adapter.onCreateViewHolder(items, 0);
            h.position = i;
            adapter.onBindViewHolder(h, i);
            items.addView(h.itemView);
        }
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        for (OnScrollListener s : new ArrayList<>(scrollListeners)) s.onScrolled(this, l - oldl, t - oldt);
    }
}
