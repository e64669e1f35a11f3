/*
 * Lists videos in rows that show each video's id, name, description, logo, lock icon and one tag
 * badge. The isMovie flag given at construction picks the row layout: "1" gives
 * list_view_vod_cell, and anything else gives services_row. Both layouts are read through the same
 * view ids. The badge comes from isHotNew: "1" is new, "2" is hot, "3" is free and "0" is none.
 * Binding errors are logged with their stack trace, and the view is returned as far as it was
 * filled.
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
import com.obbera.model.Video;

import java.util.ArrayList;

public class ServicesAdapter3 extends BaseAdapter {
	private Activity activity;
	private ArrayList<Video> items = new ArrayList<Video>();
	/**
	 * Set once in the constructor; no setter changes it afterwards.
	 */
	private String isMovie = "";

	/**
	 * Uses the caller's list directly; no method here replaces it.
	 */
	public ServicesAdapter3(Activity a, ArrayList<Video> d, String is_Movie) {
		this.activity = a;
		this.items = d;
		this.isMovie = is_Movie;
	}
	@Override
	public int getCount() {
		return items.size();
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
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, so the list does not keep these rows for reuse, and
		// convertView normally arrives null.
		return -1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder vh = new ViewHolder();
			// A view passed in for reuse keeps the layout it was first inflated with.
			if (convertView == null) {
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (isMovie.equals("1") ) {
				convertView = inflater.inflate(
						R.layout.list_view_vod_cell, null);
			}else {
				convertView = inflater.inflate(
						R.layout.services_row, null);
			}
			}
			Video videos = items.get(position);
			vh.serviceId = (TextView) convertView
					.findViewById(R.id.serviceid);
			vh.serviceName = (TextView) convertView
					.findViewById(R.id.servicename);
			vh.description = (TextView) convertView
					.findViewById(R.id.description);
			vh.serviceImage = (ImageView) convertView.findViewById(R.id.serviceimage);
			vh.newBadge = (ImageView) convertView.findViewById(R.id.new_service);
			vh.hotBadge = (ImageView) convertView.findViewById(R.id.hot_service);
			vh.freeBadge = (ImageView) convertView.findViewById(R.id.free_service);
			vh.lockedImage = (ImageView) convertView.findViewById(R.id.lockedimage);
			
			vh.serviceId.setText(videos.videoId);
			vh.serviceName.setText(videos.name);
			vh.description.setText(videos.description);
			MainActivity.imageLoader.displayImage(videos.logo, vh.serviceImage,MainActivity.imageOptions);

			// Any other status hides the lock with INVISIBLE, so it keeps its space.
			if(videos.status.equals("locked"))
				vh.lockedImage.setVisibility(View.VISIBLE);
			else
				vh.lockedImage.setVisibility(View.INVISIBLE);
			
			
	//		Servicetag is either NEW, HOT or FREE
			
			if (videos.isHotNew.equals("0")) {
				// For "0" the new badge keeps its space while hot and free collapse. A value
				// outside "0" to "3" leaves the badges untouched.
				vh.newBadge.setVisibility(View.INVISIBLE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (videos.isHotNew.equals("1")){
				vh.newBadge.setVisibility(View.VISIBLE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (videos.isHotNew.equals("2")){
				vh.newBadge.setVisibility(View.GONE);
				vh.hotBadge.setVisibility(View.VISIBLE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (videos.isHotNew.equals("3")){
				vh.newBadge.setVisibility(View.GONE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.VISIBLE);
			}
		} catch (Exception ex) {
			// Unlike the other adapters here, this one logs at error level and includes the full
			// exception.
			Log.e("ServicesListAdapter GetView", "Error!", ex);
		}
		return convertView;
	}

	public class ViewHolder {
		TextView serviceId;
		TextView serviceName;
		TextView description;
		ImageView serviceImage;
		ImageView lockedImage;
		ImageView newBadge;
		ImageView hotBadge;
		ImageView freeBadge;
	}
}
