/*
 * Binds a list of string arrays to grid cells, one row per array, with the cell layout chosen by
 * the isMovie flag given at construction. getView inflates a cell only when no view is recycled,
 * looks up four child views and fills them: element 0 and 1 as text, element 2 passed to
 * MainActivity.imageLoader for the image, and element 3 deciding whether the lock icon shows. Any
 * exception while binding is logged and the view is still returned.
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

import java.util.ArrayList;

public class ServicesListAdapter extends BaseAdapter {
	  private Activity activity;
	  /**
	   * Each entry must hold at least four elements: id text, name text, image location for the
	   * loader, and a lock flag.
	   */
	  private ArrayList<String[]> items = new ArrayList<String[]>();
	  /**
	   * Only "1" selects the movies cell layout; any other value selects the default cell.
	   */
	  private String isMovie="";
	  public ServicesListAdapter(Activity a, ArrayList<String[]> items2, String isMvi) {
	    activity = a;
		items = items2;
		isMovie = isMvi;
	  }
	  
	  public int getCount() {return items.size();}

	  public Object getItem(int position) {return null;}

	  public long getItemId(int position) {return 0;}

	  public class ViewHolder {
	    TextView serviceIdView;
		TextView serviceNameView;
		ImageView serviceImageView;
		ImageView lockedImageView;
	  }

	    @Override
	    public int getViewTypeCount() {
	        return 1;
	    }

	    @Override
	    public int getItemViewType(int position) {
	        return -1;
	    }
	    
	  @SuppressLint("InflateParams")
	@Override
	  public View getView(int i, View v, ViewGroup parent) {
		    // A short array or a layout missing one of the four ids throws here; the catch logs it
		    // and returns the view as far as it was bound.
		    try {
		      final ViewHolder vh = new ViewHolder();
		      // A recycled view keeps the layout it was first inflated with, so both layouts need
		      // the serviceid, servicename, serviceimage and lockedimage ids.
		      if (v == null) {
		        LayoutInflater inflater = (LayoutInflater) activity
		        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		    if(isMovie.equals("1"))
		    	v = inflater.inflate(R.layout.suggestion_grid_view_vod_cell_movies, null);
		    else
		    	v = inflater.inflate(R.layout.suggestion_grid_view_vod_cell, null);
		      }
			  vh.serviceIdView = (TextView) v.findViewById(R.id.serviceid);
			  vh.serviceNameView = (TextView) v.findViewById(R.id.servicename);
		      vh.serviceImageView = (ImageView) v.findViewById(R.id.serviceimage);
			  vh.lockedImageView = (ImageView) v.findViewById(R.id.lockedimage);
				
			  vh.serviceIdView.setText(items.get(i)[0]);
			  vh.serviceNameView.setText(items.get(i)[1]);
				
			  MainActivity.imageLoader.displayImage(items.get(i)[2], vh.serviceImageView, MainActivity.imageOptions);
			  // Any value other than exactly "locked" hides the icon; INVISIBLE keeps its space so
			  // cells stay the same size.
			  if(items.get(i)[3].equals("locked"))
				vh.lockedImageView.setVisibility(View.VISIBLE);
			else
				vh.lockedImageView.setVisibility(View.INVISIBLE);
		
		    } catch (Exception e) {
		      Log.v("ServicesListAdapter GetView","" + e.getMessage());
		    } 
		    return v;
	  }
}
