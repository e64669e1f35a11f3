/*
 * Binds a list of favorite entries to rows of R.layout.favorites_row, where each entry is drawn
 * either as a service or as a video depending on its itemType. getView fills the id, name,
 * description, logo and lock icon from whichever nested object matches. It also wires the remove
 * icon so that a tap sends the entry's id to the MessageCallback. setData swaps in a new list and
 * callback together and asks the list to redraw. An exception while binding a row is logged, and
 * the row view is still returned.
 */
package com.obbera.mobile.adapters2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.model.FavoriteItem;
import com.obbera.network.MessageCallback;

import java.util.ArrayList;

public class FavoritesAdapter extends BaseAdapter{
	private Activity activity;
	LayoutInflater inflater;
	ArrayList<FavoriteItem> items = new ArrayList<FavoriteItem>();
	/**
	 * Receives the favorite's id when a row's remove icon is tapped; setData replaces it together
	 * with the list.
	 */
	MessageCallback listener;
	public FavoritesAdapter(Activity a, ArrayList<FavoriteItem> arrClFavorites, MessageCallback listener) {
		this.activity = a;
		this.items = arrClFavorites;
		this.listener = listener;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * The passed list is kept by reference, not copied, so the adapter reads the caller's list
	 * directly.
	 */
	public void setData(ArrayList<FavoriteItem> arrClFavorites, MessageCallback listener){
		this.items = arrClFavorites;
		this.listener = listener;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields 0 rows.
		return (items.size() == 0 ? 0 : items.size());
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	 public int getViewTypeCount() {
		 return 1;
	    }

	    public int getItemViewType(int position) {
	    	return 1;
	    }
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		FavoriteItem ClFavorites ;
		try {
			// A fresh holder is filled on every call and is not stored on the view, so the view
			// lookups below run on each bind.
			ViewHolder vh = new ViewHolder();
			if (vi == null)
				vi = inflater.inflate(R.layout.favorites_row, null);

			ClFavorites = items.get(position);
			
			vh.serviceId = (TextView) vi.findViewById(R.id.serviceid);
			vh.serviceName = (TextView) vi.findViewById(R.id.servicename);
			vh.description = (TextView) vi.findViewById(R.id.description);
			vh.serviceImage = (ImageView) vi.findViewById(R.id.serviceimage);
			vh.lockedImage = (ImageView) vi.findViewById(R.id.lockedimage);
			vh.removeButton = (ImageView) vi.findViewById(R.id.remove);
			// An itemType other than "service" or "video" leaves the text, image and icon
			// visibility as the inflated or recycled view had them.
			if(ClFavorites.itemType.equals("service")){
				vh.serviceId.setText(ClFavorites.service.id);
				vh.serviceName.setText(ClFavorites.service.name);
				vh.description.setText(ClFavorites.service.description);
				MainActivity.imageLoader.displayImage(ClFavorites.service.logo, vh.serviceImage, MainActivity.imageOptions);
				Log.v("ClFavorites.serv.logo", ""+ClFavorites.service.logo);
				// Any status other than "locked" hides the lock icon with INVISIBLE, so it keeps
				// its space in the row.
				if (ClFavorites.service.status.equals("locked"))
					vh.lockedImage.setVisibility(View.VISIBLE);
				else
					vh.lockedImage.setVisibility(View.INVISIBLE);
				vh.removeButton.setVisibility(View.VISIBLE);
			}else if(ClFavorites.itemType.equals("video")){
				vh.serviceId.setText(ClFavorites.video.videoId);
				vh.serviceName.setText(ClFavorites.video.name);
				vh.description.setText(ClFavorites.video.description);
				MainActivity.imageLoader.displayImage(ClFavorites.video.logo, vh.serviceImage, MainActivity.imageOptions);
				if (ClFavorites.video.status.equals("locked"))
					vh.lockedImage.setVisibility(View.VISIBLE);
				else
					vh.lockedImage.setVisibility(View.INVISIBLE);
				vh.removeButton.setVisibility(View.VISIBLE);
			}

			// The listener is replaced on every bind, so a recycled row reports the id of the
			// entry it currently shows.
			vh.removeButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(ClFavorites != null){
						listener.onMessage(ClFavorites.id);
					}
				}
			});
		}
		catch (Exception e1) {
			// Failures such as a missing nested service or video, or a null status, are logged
			// under the tag "SearchAdapter".
			Log.v("SearchAdapter", "" + e1.getMessage());
		}
		
		return vi;
	}
	
	public class ViewHolder {
		TextView serviceId;
		TextView serviceName;
		TextView description;
		ImageView serviceImage;
		ImageView lockedImage;
		ImageView removeButton;
	}

}
