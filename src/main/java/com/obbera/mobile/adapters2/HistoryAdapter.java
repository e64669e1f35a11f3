/*
 * Shows purchase history rows, where each History entry may name a bundle, a service or a video,
 * and the row's title and logo come from looking that reference up in local stores. The literal
 * string "null" marks an absent reference. The three checks run bundle, then service, then video,
 * so the last present reference decides the name, id text, logo and type label. For example,
 * bundleId "b1", serviceId "s2" and objectName "null" give the service's name with type "Service".
 * A reference with no stored record shows the not_available string as its name.
 */
package com.obbera.mobile.adapters2;

import android.app.Activity;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.db.BundleDao;
import com.obbera.db.ServiceDatabase;
import com.obbera.db.VideoDao;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.model.History;

import java.util.ArrayList;

public class HistoryAdapter extends BaseAdapter {
	private Activity activity;
	LayoutInflater inflater;
	private ArrayList<History> historyLogs;

	public HistoryAdapter(Activity a, ArrayList<History> arrHistoryLog) {
		this.activity = a;
		historyLogs = arrHistoryLog;
		this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * Replaces the list reference and redraws; the list passed in is used directly, not copied.
	 */
	public void setLogs(ArrayList<History> arrHistoryLog) {
		historyLogs = arrHistoryLog;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return historyLogs.size();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		View vi = convertView;
		BundleDao Bundle = null;
		ServiceDatabase Service = null;
		VideoDao dbVideos = null;
		try {
			// The holder is filled on each call and is not kept on the view.
			ViewHolder vh = new ViewHolder();
			if (vi == null)
				vi = inflater.inflate(R.layout.history_table_row, null);

			vh.serviceId = (TextView) vi.findViewById(R.id.serviceid);
			vh.serviceImage = (ImageView) vi.findViewById(R.id.serviceimage);
			vh.serviceName = (TextView) vi.findViewById(R.id.service_namee);
			vh.orderId = (TextView) vi.findViewById(R.id.order_idd);
			vh.paidOn = (TextView) vi.findViewById(R.id.paid_onn);
			vh.serviceType = (TextView) vi.findViewById(R.id.service_typee);
			
			// All three stores are opened for each row and closed in the finally block.
			Bundle = new BundleDao(activity);
			Service = new ServiceDatabase(activity);
			dbVideos = new VideoDao(activity);
			Bundle.open();
			Service.open();
			dbVideos.open();
			
			String name = "";
			String type = "";
			Log.v("", "");
			History hst = historyLogs.get(position);
			
			
			
			// Each check calls equals on its field, so a field that is null rather than "null"
			// throws; the exception is caught below and leaves the row partly bound.
			if(!hst.bundleId.equals("null")){
					// A bundle missing from the store still shows its id, with the not_available
					// text as its name.
					if (Bundle.getBundle(hst.bundleId) == null){
						name = activity.getResources().getString(R.string.not_available);
						vh.serviceId.setText(hst.bundleId);
                        MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)),vh.serviceImage,MainActivity.imageOptions);
					}
					else{
						name =	Bundle.getBundle(hst.bundleId).name;
						vh.serviceId.setText(hst.bundleId);
						MainActivity.imageLoader.displayImage(Bundle.getBundle(hst.bundleId).logo,vh.serviceImage,MainActivity.imageOptions);
					}
						// The type label is set whether or not the record was found.
						type = "Bundle";
					}
			
			if(!hst.serviceId.equals("null")){
				if (Service.getServiceById(hst.serviceId) == null){
					name = activity.getResources().getString(R.string.not_available);
					vh.serviceId.setText(hst.serviceId);
					MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)), vh.serviceImage, MainActivity.imageOptions);
				}
				else {
					name =	Service.getServiceById(hst.serviceId).name;
					vh.serviceId.setText(hst.serviceId);
					MainActivity.imageLoader.displayImage(Service.getServiceById(hst.serviceId).logo, vh.serviceImage, MainActivity.imageOptions);
				}
					type =	"Service";
					
			}
				
			if(!hst.objectName.equals("null")){
				if (dbVideos.getVideoByName(hst.objectName) == null){
					name = activity.getResources().getString(R.string.not_available);
					vh.serviceId.setText(hst.objectName);
					MainActivity.imageLoader.displayImage(String.valueOf(ContextCompat.getDrawable(activity, R.drawable.aplitvlogo1)), vh.serviceImage, MainActivity.imageOptions);
				}

				else{
					name =	dbVideos.getVideoByName(hst.objectName).name;
					vh.serviceId.setText(hst.objectName);
					MainActivity.imageLoader.displayImage(dbVideos.getVideoByName(hst.objectName).logo,vh.serviceImage,MainActivity.imageOptions);
				}

					type = "Video";
			}
			
			// When all three references are "null", both name and type stay empty, and the row
			// shows blanks padded with spaces.
			vh.serviceName.setText(name + " ");
			// The order id and payment date come straight from the entry, with a space added on
			// each side.
			vh.orderId.setText(" " + historyLogs.get(position).orderId + " ");
			vh.paidOn.setText(" " + historyLogs.get(position).paidOn + " ");
			vh.serviceType.setText(" " + type + " ");
			Log.v("adapter", "" + hst.orderId);
		} catch (Exception e1) {
			// Errors are logged under "CaptionGetView"; the finally block still runs afterwards.
			Log.v("CaptionGetView", "" + e1.getMessage());
		} finally {
			// A store is closed only if it was created, so an exception before construction skips
			// it, while a store whose open call threw is still closed.
			if (Bundle != null)
				Bundle.close();
			if (Service != null)
				Service.close();
			if (dbVideos != null)
				dbVideos.close();
		}
		return vi;
	}

	public class ViewHolder {
		TextView serviceId;
		ImageView serviceImage;
		TextView serviceName;
		TextView orderId;
		TextView paidOn;
		TextView serviceType;
	}
}
