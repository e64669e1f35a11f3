/*
 * Binds search results to rows of R.layout.search_row, showing each result's id, name, description
 * and logo, plus a lock icon and at most one tag badge. setResults swaps in a new list and
 * redraws. The badge comes from the result's tag: "1" is new, "2" is hot, "3" is free and "0" is
 * none. An exception while binding is logged, and the row view is returned as far as it was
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
import com.obbera.model.SearchItem;

import java.util.ArrayList;

public class SearchAdapter extends BaseAdapter{
	private Activity activity;
	LayoutInflater inflater;
	ArrayList<SearchItem> results = new ArrayList<SearchItem>();

	public SearchAdapter(Activity a, ArrayList<SearchItem> arrClSearch) {
		this.activity = a;
		this.results = arrClSearch;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Uses the passed list directly rather than copying it.
	 */
	public void setResults(ArrayList<SearchItem> arrClSearch){
		this.results = arrClSearch;
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Both branches give the list size, so an empty list yields 0 rows.
		return (results.size() == 0 ? 0 : results.size());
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
		try {
			// The holder is rebuilt on each call and is not stored on the view.
			ViewHolder vh = new ViewHolder();
			if (vi == null)
				vi = inflater.inflate(R.layout.search_row, null);

			SearchItem ClSearch = results.get(position);

			vh.serviceId = (TextView) vi.findViewById(R.id.serviceid);
			vh.serviceName = (TextView) vi.findViewById(R.id.servicename);
			vh.description = (TextView) vi.findViewById(R.id.description);
			vh.serviceImage = (ImageView) vi.findViewById(R.id.serviceimage);
			vh.lockedImage = (ImageView) vi.findViewById(R.id.lockedimage);
			vh.newBadge = (ImageView) vi.findViewById(R.id.new_service);
			vh.hotBadge = (ImageView) vi.findViewById(R.id.hot_service);
			vh.freeBadge = (ImageView) vi.findViewById(R.id.free_service);

			vh.serviceId.setText(ClSearch.id);
			vh.serviceName.setText(ClSearch.name);
			vh.description.setText(ClSearch.description);
			MainActivity.imageLoader.displayImage(ClSearch.logo, vh.serviceImage, MainActivity.imageOptions);
			// Any other status hides the lock with INVISIBLE, so the row keeps its spacing.
			if (ClSearch.status.equals("locked"))
				vh.lockedImage.setVisibility(View.VISIBLE);
			else
				vh.lockedImage.setVisibility(View.INVISIBLE);

			// Tag "0" keeps the new badge's space with INVISIBLE while the other two badges
			// collapse with GONE. A tag outside "0" to "3" leaves the badges as the recycled or
			// inflated view had them.
			if (ClSearch.tag.equals("0")) {
				vh.newBadge.setVisibility(View.INVISIBLE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (ClSearch.tag.equals("1")) {
				vh.newBadge.setVisibility(View.VISIBLE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (ClSearch.tag.equals("2")) {
				vh.newBadge.setVisibility(View.GONE);
				vh.hotBadge.setVisibility(View.VISIBLE);
				vh.freeBadge.setVisibility(View.GONE);
			} else if (ClSearch.tag.equals("3")) {
				vh.newBadge.setVisibility(View.GONE);
				vh.hotBadge.setVisibility(View.GONE);
				vh.freeBadge.setVisibility(View.VISIBLE);
			}
		}
		catch (Exception e1) {
			// Catches failures such as a null tag or status, or a position past the end of the
			// list.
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
		ImageView newBadge;
		ImageView hotBadge;
		ImageView freeBadge;
	}

}
