/*
 * Shows rows built from String arrays, each holding an id at index 0, a name at index 1 and an
 * image URL at index 2. getView picks the Arabic layout when the stored language preference is
 * "ar" and the standard layout otherwise. It then fills the two text views and passes the URL to
 * MainActivity's shared image loader. The language is read from shared preferences once, in the
 * constructor.
 */
package com.obbera.mobile.adapters2;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.classes.AppConfig;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;

import java.util.ArrayList;

public class VideoListAdapter extends BaseAdapter
{
	private Activity activity;
	
	private ArrayList<String[]> items = new ArrayList<String[]>();
	SharedPreferences preferences;
	String language;
	private String isMovie = "";
		
	public VideoListAdapter(Activity a, ArrayList<String[]> s, String is_movie) {
		this.activity = a;
		this.items = s;
		this.isMovie = is_movie;
		preferences = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
	    // Defaults to an empty string when unset, which selects the standard layout. A language
	    // change after construction takes effect only in a new adapter.
	    language = preferences.getString(AppConfig.languagesKey, "");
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
		
	@Override
	public int getViewTypeCount()
	{
		return 1;
	}

	@Override
	public int getItemViewType(int position)
	{
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so rows are not kept for recycling and
		// convertView is usually null.
		return -1;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
			
		try
		{			
			MayLikeViewHolder vh = new MayLikeViewHolder();
			if(convertView == null)
			{
				LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				
				//Load the View accordding to the selected language
				if(language.equals("ar"))
				{
					convertView = inflater.inflate(R.layout.may_also_like_movies_arabic, null);
				}
				else
				{
					convertView = inflater.inflate(R.layout.may_also_like_movies, null);
				}
		    }
		
			vh.serviceId = (TextView) convertView.findViewById(R.id.serviceid); 
			vh.serviceImage = (ImageView) convertView.findViewById(R.id.serviceimage); 
			vh.serviceName = (TextView) convertView.findViewById(R.id.service_name); 			
		    	
			// An array shorter than three elements throws here; the catch below logs it and leaves
			// the row partly filled.
			vh.serviceId.setText(items.get(position)[0]);
			vh.serviceName.setText(items.get(position)[1]);
			  
			MainActivity.imageLoader.displayImage(items.get(position)[2],vh.serviceImage,MainActivity.imageOptions);
		  
		}
		catch (Exception ex)
		{
			Log.v("ServicesListAdapter GetView", "" + ex.getMessage());
		}
		// Returns the inflated or reused row; if inflation itself threw, convertView is still
		// null.
		return convertView;
	}
		
	public class MayLikeViewHolder
	{
		TextView serviceId;			
		ImageView serviceImage;
		TextView serviceName;
		
	}
}
