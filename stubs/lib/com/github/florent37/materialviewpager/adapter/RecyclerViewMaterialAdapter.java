// Stand-in for MaterialViewPager's com.github.florent37.materialviewpager.adapter.RecyclerViewMaterialAdapter: shows
// the wrapped adapter's items and follows its changes.
package com.github.florent37.materialviewpager.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

@SuppressWarnings({"rawtypes", "unchecked"})
public class RecyclerViewMaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final RecyclerView.Adapter adapter;

    public RecyclerViewMaterialAdapter(RecyclerView.Adapter a) {
        adapter = a;
        a.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() { notifyDataSetChanged(); }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) { adapter.onBindViewHolder(holder, position); }

    // Unlike the library, no placeholder item is added for the header, so the count and positions
    // match the wrapped adapter's.
    @Override
    public int getItemCount() { return adapter.getItemCount(); }
}
