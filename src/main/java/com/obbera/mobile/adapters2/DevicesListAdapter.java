/*
 * Turns a list of DeviceInfo records into rows, one per element. getView reuses the row it is
 * handed or inflates devices_list_item, then picks the label and icon from activeDevice,
 * deviceType and deviceOs. The list is kept as the reference passed in, so getCount follows later
 * changes to it once the host redraws.
 */
package com.obbera.mobile.adapters2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.mobile.R;
import com.obbera.model.DeviceInfo;

import java.util.ArrayList;

public class DevicesListAdapter extends BaseAdapter
{
	Context context;
	LayoutInflater inflater;
	/**
	 * Kept as the caller's list; getCount and getView index straight into it.
	 */
	ArrayList<DeviceInfo> devices;
	
	public DevicesListAdapter(Context c, ArrayList<DeviceInfo> values) {
		context = c;
		devices = values;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}
	
	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;		
		try
		{
			// A fresh holder is built on every call and never stored on the row, so the three
			// lookups below run on each bind.
			DevicesViewHolder vh = new DevicesViewHolder();
			
			if(convertView == null)
			{
				// Inflated with a null root, so the row has no parent while inflating; the
				// InflateParams lint warning above covers this.
				vi = inflater.inflate(R.layout.devices_list_item, null);      
		    }
			
			DeviceInfo device = devices.get(position);
			
			vh.deviceId = (TextView) vi.findViewById(R.id.device_id);  
			vh.deactivateText = (TextView) vi.findViewById(R.id.deactivate_text);  
			vh.deviceImage = (ImageView) vi.findViewById(R.id.device_image);
			
			
			//Check if current device
			if(device.activeDevice.equals("1"))
		    {
				// The current device gets a fixed label instead of OS and version. deviceOs is
				// matched after toLowerCase, so "Android" and "ANDROID" both pick the android
				// icon. Any other type or OS sets no icon, so a reused row keeps the one it had.
				vh.deviceId.setText(context.getResources().getString(R.string.Current_device));
			    vh.deactivateText.setText(context.getResources().getString(R.string.press_to_deactivate));

			    if(device.deviceType.equals("STB"))
		      	{
		        	vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.stb));
		      	}
		      	else if(device.deviceType.equals("Mobile"))
		      	{
		      		if(device.deviceOs.toLowerCase().equals("android"))
		      		{
		      			vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.android)); 
		      		}
		      		else if(device.deviceOs.toLowerCase().equals("ios"))
		      		{
		      			vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ihpone)); 
		      		}
		      	}
			  
			    Log.v("active_device","4");
		    }
		    else if(device.activeDevice.equals("0"))
		    {
		    	vh.deactivateText.setText(context.getResources().getString(R.string.press_to_deactivate));
			   		
		    	if(device.deviceType.equals("STB"))
		      	{
		    		// For deviceOs "Linux" and deviceOsVersion "4.4" the label is "Linux", the
		    		// version string, then "4.4", joined by single spaces.
		    		vh.deviceId.setText(device.deviceOs + " " + context.getResources().getString(R.string.version) + " " + device.deviceOsVersion);
		            vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.stb));	       
		      	}
		      	else if(device.deviceType.equals("Mobile"))
		      	{
		      		if(device.deviceOs.toLowerCase().equals("android"))
		      		{
		      			vh.deviceId.setText(device.deviceOs + " " + context.getResources().getString(R.string.version) + " " + device.deviceOsVersion);
		      			vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.android)); 
		      		}
		      		else if(device.deviceOs.toLowerCase().equals("ios"))
		      		{
		      			vh.deviceId.setText(device.deviceOs + " " + context.getResources().getString(R.string.version) + " " + device.deviceOsVersion);
		      			vh.deviceImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.ihpone)); 
		      		}
		      	}
		    	
		    	 Log.v("active_device","1");
		    }
		}
		catch (Exception ex)
		{
			// Any exception, such as a null field in the record, is logged by message only, and
			// the row is returned as far as it was filled.
			Log.v("getView UserDevices", "" + ex.getMessage());
		}
		return vi;
	}
	
	class DevicesViewHolder
	{
		TextView deviceId, deactivateText;
		ImageView deviceImage;
	}
}
