/*
 * Shows shop services as cards in a RecyclerView, filling each card's id, name, description, logo,
 * lock icon and one tag badge from a Service2. Each bind gives the card's holder a click listener.
 * A tap reapplies the saved language, then opens ShopServicesDetailsActivity for a result with the
 * service id, or shows a not-connected dialog when there is no network. The holder turns plain
 * view clicks into ItemClickListener calls, and setLanguage changes the default locale and the
 * activity's resource configuration.
 */
package com.obbera.mobile.adapters2;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.ShopServicesDetailsActivity;
import com.obbera.model.Service2;

import java.util.ArrayList;
import java.util.Locale;

public class ServicesAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	
	ArrayList<Service2> services;
	Activity activity;
	SharedPreferences preferences;
	/**
	 * Holds the last locale applied by setLanguage; it is null until a non-empty language has been
	 * applied.
	 */
	private Locale locale;
	String language;

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return createServiceViewHolder(parent, viewType);
	}

	/**
	 * Keeps the caller's list directly, so getItemCount follows that list's size.
	 */
	public ServicesAdapter(ArrayList<Service2> arrClServices, Activity con) {

		services = arrClServices;
		activity = con;
	}

	@Override
	public int getItemCount() {
		return services.size();
	}

	/**
	 * Inflates with attachToRoot false so that RecyclerView attaches the card itself; viewType is
	 * not used.
	 */
	public ServiceViewHolder createServiceViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_services, parent, false);
		ServiceViewHolder vh = new ServiceViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
		ServiceViewHolder vh = (ServiceViewHolder) holder;
		// The listener is replaced on every bind. It reads services.get(position) with the
		// position captured at bind time, not the pos argument the holder passes.
		vh.setClickListener(new ServiceViewHolder.ItemClickListener() {
			@Override
			public void onItemClick(View v, int pos, boolean isLongClick) {
				try {
					// The language is reapplied on each tap; an empty stored value leaves the
					// locale unchanged.
					preferences = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
					setLanguage(preferences.getString(AppConfig.languagesKey, ""));
					if (AppUtils.isNetworkConnected((Context) activity)) {
						Intent i = new Intent(activity, ShopServicesDetailsActivity.class);
						Bundle b = new Bundle();
						// The details screen receives the id under the "serviceid" key, and its
						// result returns to the activity with request code 8000.
						b.putString("serviceid", services.get(position).id);
						i.putExtras(b);

						// Calling the activity ShopServiceDetails Activity!!!
						activity.startActivityForResult(i, 8000);
					} else {
						AppUtils.showNotConnectedDialog(activity);
					}

				} catch (Exception ex) {
					Log.v("Exception", "" + ex.getMessage());
				}
			}
		});

		Service2 clService = services.get(position);
		vh.serviceId.setText(clService.id);
		vh.serviceName.setText(clService.name);
		vh.description.setText(clService.description);
		MainActivity.imageLoader.displayImage(clService.logo, vh.serviceImage, MainActivity.imageOptions);

		if (clService.status.equals("locked"))
			vh.lockedImage.setVisibility(View.VISIBLE);
		else
			vh.lockedImage.setVisibility(View.INVISIBLE);

		//Servicetag is either NEW, HOT or FREE
		if (clService.isHotNew.equals("0")) {
			// Tag "0" hides the new badge but keeps its space. Values outside "0" to "3" leave the
			// badges as the recycled card had them.
			vh.newBadge.setVisibility(View.INVISIBLE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clService.isHotNew.equals("1")) {
			vh.newBadge.setVisibility(View.VISIBLE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clService.isHotNew.equals("2")) {
			vh.newBadge.setVisibility(View.GONE);
			vh.hotBadge.setVisibility(View.VISIBLE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clService.isHotNew.equals("3")) {
			vh.newBadge.setVisibility(View.GONE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Applies a language code such as "fr" as both the default locale and the locale of the
	 * activity's resources, so strings loaded afterwards use that language. An empty code means
	 * there is no saved choice and changes nothing.
	 */
	public void setLanguage(String lang) {

		if (!lang.equalsIgnoreCase("")) {
			locale = new Locale(lang);
			Log.v("changeLang", lang);
			Locale.setDefault(locale);
			Configuration config = new Configuration();
			config.locale = locale;
			activity.getResources().updateConfiguration(config, activity.getResources().getDisplayMetrics());
		}
	}

	public static class ServiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		private ServiceViewHolder.ItemClickListener clickListener;
		public TextView serviceId;
		public TextView serviceName;
		public TextView description;
		public ImageView serviceImage;
		public ImageView lockedImage;
		public ImageView newBadge;
		public ImageView hotBadge;
		public ImageView freeBadge;

		public ServiceViewHolder(View view) {
			super(view);
			serviceId = (TextView) view.findViewById(R.id.serviceid);
			serviceName = (TextView) view.findViewById(R.id.servicename);
			description = (TextView) view.findViewById(R.id.description);
			serviceImage = (ImageView) view.findViewById(R.id.serviceimage);
			lockedImage = (ImageView) view.findViewById(R.id.lockedimage);
			newBadge = (ImageView) view.findViewById(R.id.new_service);
			hotBadge = (ImageView) view.findViewById(R.id.hot_service);
			freeBadge = (ImageView) view.findViewById(R.id.free_service);
			// Clicks anywhere on the card go to onClick, which forwards them with the holder's
			// position and isLongClick set to false.
			view.setOnClickListener(this);
		}

		public void setClickListener(ItemClickListener clickListener) {
			this.clickListener = clickListener;
		}

		@Override
		public void onClick(View v) {
			clickListener.onItemClick(v, getPosition(), false);
		}

		public static interface ItemClickListener {
			public void onItemClick(View view, int position, boolean isLongClick);
		}
	}
}
