/*
 * Feeds a RecyclerView with drawer rows built from a list of DrawerItem objects. Each row is
 * inflated from one layout and its views are cached in a RowHolder. Binding writes the item's
 * title and picks an icon by the row's position.
 */
package com.obbera.mobile.drawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.mobile.R;

import java.util.Collections;
import java.util.List;

/**
 * This class is responsible for the Drawer Items UI
 *
 */

public class NavDrawerAdapter extends RecyclerView.Adapter {

    /**
     * Holds the same list object the constructor receives, so removeItem changes the caller's list
     * as well.
     */
    List<DrawerItem> items = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    // keeps the context, an inflater for the rows and the row data
    public NavDrawerAdapter(Context context, List<DrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.items = data;
    }

    /**
     * Removes from the backing list first, then tells RecyclerView, which re-reads getItemCount;
     * an out-of-range position throws before any notification is sent.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        RowHolder holder = inflateRow(viewGroup, i);
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        // The cast holds because onCreateViewHolder only ever returns a RowHolder.
        RowHolder holder = (RowHolder) viewHolder;
        bindRow(holder, i);
    }

    public RowHolder inflateRow(ViewGroup viewGroup, int i) {
        // Passing the parent with attachToRoot false gives the row the parent's layout params
        // while RecyclerView attaches it itself; every view type gets this same layout.
        View view = inflater.inflate(R.layout.nav_drawer_row, viewGroup, false);
        RowHolder holder = new RowHolder(view);
        return holder;
    }

    /*
     * Titles and Images that will be shown in the Drawer
     */
    public void bindRow(RowHolder holder, final int i) {
        DrawerItem current = items.get(i);
        holder.titleView.setText(current.getTitle());
        
        // Home icon
        if (i == 0) {
        	// Icons are tied to positions 0 to 4, so reordering the list moves titles but not
        	// icons; rows from position 5 on get no icon here and keep whatever image the view
        	// already shows.
        	holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_homee));
        }
        // Account icon
        if (i == 1) {
        	holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_account));
        }
        // Favorite icon
        if (i == 2) {
        	holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.drawer_favorite_white));
        }
        // Feedback icon
        if (i == 3) {
        	holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.feedback));
        }
        // Settings icon
        if (i == 4) {
        	holder.iconView.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_settings));
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /*
     * RowHolder keeps the title and icon views of one row
     */
    class RowHolder extends RecyclerView.ViewHolder {
        TextView titleView;
        ImageView iconView;

        public RowHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.title);
            iconView = (ImageView) itemView.findViewById(R.id.imageView);
        }
    }
}
