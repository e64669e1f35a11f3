/*
 * Lists Channel entries as programme-guide rows, with id as the title and url and logo as the
 * start and end times. Row 0 gets a highlighted background and hides its times. Every other row
 * restores the default look, because a recycled view may have come from row 0. getCount, getItem,
 * getItemId and getView write verbose log lines on each call.
 */
package com.obbera.mobile.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obbera.model.Channel;
import com.obbera.mobile.R;

import java.util.ArrayList;

public class EpgAdapter extends BaseAdapter {
	/**
	 * Read directly by position in getView; a null list makes getCount throw.
	 */
	ArrayList<Channel> epgs;
	LayoutInflater inflater;
	Context context;

	public EpgAdapter(Context con, ArrayList<Channel> epgs) {
		context = con;
		this.epgs = epgs;
		this.inflater = (LayoutInflater) con
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

	}

	@Override
	public int getCount() {
		Log.v("getCount", "1");
		return epgs.size();

	}

	@Override
	public Object getItem(int position) {
		Log.v("getItem", "1");
		return null;
	}

	@Override
	public long getItemId(int position) {
		Log.v("getItemId", "1");
		return 0;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		try {
			EpgViewHolder vh = new EpgViewHolder();
			if (vi == null) {
				vi = inflater.inflate(R.layout.right_side_menu_item, null);
			}
			Log.v("getView", "1");
			vh.titleText = (TextView) vi.findViewById(R.id.title);
			vh.startTimeText = (TextView) vi.findViewById(R.id.starttime);
			vh.endTimeText = (TextView) vi.findViewById(R.id.endtime);
			vh.startTimeLabel = (TextView) vi.findViewById(R.id.starttimelabel);
			vh.endTimeLabel = (TextView) vi.findViewById(R.id.endtimelabel);
			Log.v("getView", "2");
			vh.titleText.setText(epgs.get(position).id);
			
			Log.v("getView", epgs.get(position).id);
			vh.startTimeText.setText(epgs.get(position).url);
			Log.v("getView", epgs.get(position).url);
			vh.endTimeText.setText(epgs.get(position).logo);
			Log.v("getView", epgs.get(position).url);

			// the first entry is highlighted and shows no times
			if (position == 0) {
				Log.v("getView", "3");
				// The layout view is looked up only for row 0; other rows clear the background on
				// the root view instead.
				vh.layout = (LinearLayout) vi.findViewById(R.id.layout);
				vh.layout.setBackgroundColor(Color.parseColor("#03FFEE"));
				vh.titleText.setTextColor(Color.parseColor("#000000"));
				vh.startTimeText.setVisibility(View.GONE);
				vh.endTimeText.setVisibility(View.GONE);
				// The labels become INVISIBLE and keep their space, while the times are GONE.
				vh.startTimeLabel.setVisibility(View.INVISIBLE);
				vh.endTimeLabel.setVisibility(View.INVISIBLE);
				Log.v("getView", "4");
			} else {
				Log.v("position11111111111111", "position" + position);

				// Restores the background, title colour and visibility a recycled first-row view may have changed.
				vi.setBackground(null);
				// Copies the start time's colours onto the title, undoing the black set for row 0.
				vh.titleText.setTextColor(vh.startTimeText.getTextColors());
				vh.startTimeText.setVisibility(View.VISIBLE);
				vh.endTimeText.setVisibility(View.VISIBLE);
				vh.startTimeLabel.setVisibility(View.VISIBLE);
				vh.endTimeLabel.setVisibility(View.VISIBLE);
			}

		} catch (Exception e) {
			// Errors are logged by message only, and the row is returned partly filled.
			Log.v("getView EPGListAdapter", "" + e.getMessage());
		}

		return vi;
	}

	class EpgViewHolder {
		LinearLayout layout;
		TextView titleText;
		TextView startTimeText;
		TextView endTimeText;
		TextView startTimeLabel;
		TextView endTimeLabel;

	}

}
