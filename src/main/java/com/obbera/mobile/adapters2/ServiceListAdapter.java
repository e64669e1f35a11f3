/*
 * Shows each Service2 as a row with its id, name, description, logo and a lock icon. getView
 * reuses or inflates services_row, fills the text views from the item, and passes the logo URL to
 * the image loader shared through MainActivity. The lock icon follows the adapter-wide
 * bundleStatus rather than the item. setServices swaps the list and asks the list widget to
 * redraw.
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
import com.obbera.model.Service2;

import java.util.ArrayList;

public class ServiceListAdapter extends BaseAdapter
{
	private Activity activity;
	LayoutInflater inflater;

    /**
     * Read on every getView, for all rows alike. Any value other than "locked" hides the lock
     * icons once rows are rebound, for example after setServices.
     */
    public String bundleStatus = "locked";
		
	private ArrayList<Service2> services = new ArrayList<Service2>();
	
	public void setServices(ArrayList<Service2> value) {
		services = value;
		notifyDataSetChanged();
	}
	
	public ServiceListAdapter(Activity a, ArrayList<Service2> s) {
		this.activity = a;
		services = s;
		inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
		
	@Override
	public int getCount() {
		return services.size();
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
		return 1;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
			
		View vi = convertView;			
		try
		{
			ServicesViewHolder vh = new ServicesViewHolder();
				
			if(convertView == null)
			{
				// Inflated without a parent into vi, which is returned; a reused row is filled in
				// place.
				vi = inflater.inflate(R.layout.services_row, null);      
		    }
				
			Service2 serv = services.get(position);
				
			// Setting all values in listitem                                   
			vh.serviceId = (TextView) vi.findViewById(R.id.serviceid); 
	        vh.serviceName = (TextView) vi.findViewById(R.id.servicename);
	        vh.description = (TextView) vi.findViewById(R.id.description); 
	        vh.serviceImage = (ImageView) vi.findViewById(R.id.serviceimage);
            vh.lockedImage = (ImageView) vi.findViewById(R.id.lockedimage);
			    
	        vh.serviceId.setText(serv.id);
		    vh.serviceName.setText(serv.name);   
		    vh.description.setText(serv.description);
            // The static loader and options on MainActivity must be set before any row is bound.
            MainActivity.imageLoader.displayImage(serv.logo,vh.serviceImage,MainActivity.imageOptions);

            if (bundleStatus.equals("locked")){
                vh.lockedImage.setVisibility(View.VISIBLE);
            }else{
                // INVISIBLE keeps the icon's space in the layout, unlike GONE.
                vh.lockedImage.setVisibility(View.INVISIBLE);
            }
		}
		catch (Exception ex)
		{
			// Errors are logged by message only, and the row is returned as far as it was filled.
			Log.v("ServicesListAdapter GetView", "" + ex.getMessage());
		}
		return vi;
	}
		
	public class ServicesViewHolder
	{
		TextView serviceId;			
	    TextView serviceName;
	    TextView description; 
	    ImageView serviceImage;
        ImageView lockedImage;
	}
}
