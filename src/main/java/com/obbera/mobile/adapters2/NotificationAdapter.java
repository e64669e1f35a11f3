/*
 * Lists notifications, showing each one's title, message, elapsed time and logo. The row layout
 * depends on isRead: "1" gives notifications_row, and any other value gives
 * notifications_row_unselected. The stored time string is parsed as a long and turned into a
 * relative label by TimeAgo.getTimeAgo. A row that fails is logged, and its view is returned as
 * far as it was bound.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.classes.TimeAgo;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.model.NotificationItem;

import java.util.ArrayList;

public class NotificationAdapter extends BaseAdapter {
	private Activity activity;
	private ArrayList<NotificationItem> notifications = new ArrayList<NotificationItem>();
	private String listType = "";

	/**
	 * Keeps the caller's list directly; no method here replaces it afterwards.
	 */
	public NotificationAdapter(Activity a, ArrayList<NotificationItem> d) {
		this.activity = a;
		this.notifications = d;
	}
	@Override
	public int getCount() {
		return notifications.size();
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
		// -1 is Adapter.IGNORE_ITEM_VIEW_TYPE, which tells the list not to keep these rows for
		// reuse. convertView therefore normally arrives null, and each row picks its layout from
		// its own read state.
		return -1;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		
		try {
			ViewHolder vh = new ViewHolder();
			
			NotificationItem notification = notifications.get(position);	
			
			// The layout is chosen only when a row is first inflated. A readState other than "1"
			// uses the unselected row layout.
			if(convertView == null){
				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			if (notification.isRead.equals("1") ) {
				convertView = inflater.inflate(
						R.layout.notifications_row, null);
			}else {
				convertView = inflater.inflate(
						R.layout.notifications_row_unselected, null);
			}
			}
			
			
			vh.container = (LinearLayout) convertView.findViewById(R.id.notification_linearlayout);
			vh.name = (TextView) convertView
					.findViewById(R.id.notification_name);
			vh.description = (TextView) convertView
					.findViewById(R.id.notification_description);
			vh.time = (TextView) convertView
					.findViewById(R.id.notification_time);
			vh.image = (ImageView) convertView.findViewById(R.id.notification_image);
			vh.name.setText(notification.title);
			vh.description.setText(notification.message);
			// A non-numeric time throws NumberFormatException, which is caught below, so that
			// row's time text and logo are left unset.
			long oldTime = Long.parseLong(notification.time);
			vh.time.setText(TimeAgo.getTimeAgo(activity, oldTime));
			MainActivity.imageLoader.displayImage(notification.logo, vh.image,MainActivity.imageOptions);
		} catch (Exception ex) {
			Log.v("Notification GetView", "" + ex.getMessage());
		}
		return convertView;
	}

	public class ViewHolder {
		LinearLayout container;
		ImageView image;
		TextView name;
		TextView description;
		TextView time;
	}
}
