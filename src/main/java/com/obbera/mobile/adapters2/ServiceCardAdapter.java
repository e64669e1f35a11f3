/*
 * Binds a list of Bundle2 service entries to card rows in a RecyclerView, filling id, name,
 * description, logo, a lock mark and one of three badges. Each bind gives the holder a click
 * listener. When the network is reachable, that listener opens ShopBundlesDetailsActivity for the
 * bundle's id with request code 1500; otherwise it shows a not-connected dialog. The holder
 * forwards clicks on the whole card to whichever listener was set last.
 */
package com.obbera.mobile.adapters2;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.classes.AppUtils;
import com.obbera.model.Bundle2;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.ShopBundlesDetailsActivity;

import java.util.ArrayList;

public class ServiceCardAdapter extends
		RecyclerView.Adapter<RecyclerView.ViewHolder> {
	/**
	 * Held by reference; the item count and binding read it directly.
	 */
	ArrayList<Bundle2> bundles;
	Activity activity;
	/**
	 * All view types share one card layout; the viewType argument is passed on but not used.
	 */
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
		return createServiceViewHolder(viewGroup, i);
	}

	public ServiceCardAdapter(ArrayList<Bundle2> arrClBundles, Activity con) {
		this.bundles = arrClBundles;
		activity = con;
	}

	@Override
	public int getItemCount() {
		return bundles.size();
	}

	/**
	 * The card is inflated with the RecyclerView as parent so its layout params apply, and with
	 * attachToRoot false because the RecyclerView adds the view itself.
	 */
	public ServiceCardViewHolder createServiceViewHolder(ViewGroup parent,
			int viewType) {
		// create a new view
		View v = LayoutInflater.from(parent.getContext()).inflate(
				R.layout.list_item_card_services, parent, false);
		

		ServiceCardViewHolder vh = new ServiceCardViewHolder(v);
		return vh;
	}

	@Override
	public void onBindViewHolder(final RecyclerView.ViewHolder holder,
			final int position) {

		final ServiceCardViewHolder vh = (ServiceCardViewHolder) holder;
		
		// The listener uses the position captured at this bind and ignores the pos argument the
		// holder passes.
		vh.setClickListener(new ServiceCardViewHolder.ItemClickListener() {
			@Override
			public void onItemClick(View v, int pos, boolean isLongClick) {
				
				if (AppUtils.isNetworkConnected(activity)) {
					Bundle bundle = new Bundle();
					bundle.putString("bundleid",
							bundles.get(position).id);

					Intent newActivity = new Intent(activity,
							ShopBundlesDetailsActivity.class);
					newActivity.putExtras(bundle);
					// The hosting activity can use request code 1500 to recognise this result in
					// onActivityResult.
					activity.startActivityForResult(newActivity, 1500);
				} else
					AppUtils.showNotConnectedDialog(activity);

			}
		});
		
		// Every field is set on each bind. An isHotNew value outside "0" to "3" matches no branch,
		// so badge visibility stays as a recycled card left it.
		Bundle2 clBundle = bundles.get(position);

		vh.serviceId.setText(clBundle.id);
		vh.serviceName.setText(clBundle.name);
		vh.description.setText(clBundle.description);
		MainActivity.imageLoader.displayImage(clBundle.logo, vh.serviceImage, MainActivity.imageOptions);
		// A status other than "locked" hides the lock but keeps its space. A null status throws
		// here.
		if (clBundle.status.equals("locked"))
			vh.lockedImage.setVisibility(View.VISIBLE);
		else
			vh.lockedImage.setVisibility(View.INVISIBLE);
		// badge: "0" none, "1" new, "2" hot, "3" free
		if (clBundle.isHotNew.equals("0")) {
			// For "0" the new badge keeps its space as INVISIBLE, while the other two collapse.
			vh.newBadge.setVisibility(View.INVISIBLE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clBundle.isHotNew.equals("1")) {
			vh.newBadge.setVisibility(View.VISIBLE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clBundle.isHotNew.equals("2")) {
			vh.newBadge.setVisibility(View.GONE);
			vh.hotBadge.setVisibility(View.VISIBLE);
			vh.freeBadge.setVisibility(View.GONE);
		} else if (clBundle.isHotNew.equals("3")) {
			vh.newBadge.setVisibility(View.GONE);
			vh.hotBadge.setVisibility(View.GONE);
			vh.freeBadge.setVisibility(View.VISIBLE);
		}

	}

	public static class ServiceCardViewHolder extends
			RecyclerView.ViewHolder implements View.OnClickListener {

		public final TextView serviceId;
		public final TextView serviceName;
		public final TextView description;
		public final ImageView serviceImage;
		public final ImageView newBadge;
		public final ImageView hotBadge;
		public final ImageView freeBadge;
		public final ImageView lockedImage; 
		private ItemClickListener clickListener;

		public ServiceCardViewHolder(View view) {
			super(view);
			serviceId = (TextView) view.findViewById(R.id.serviceid);
			serviceName = (TextView) view.findViewById(R.id.servicename);
			description = (TextView) view.findViewById(R.id.description);
			serviceImage = (ImageView) view.findViewById(R.id.serviceimage);
			newBadge = (ImageView) view.findViewById(R.id.new_service);
			hotBadge = (ImageView) view.findViewById(R.id.hot_service);
			freeBadge = (ImageView) view.findViewById(R.id.free_service);
			lockedImage = (ImageView) view.findViewById(R.id.lockedimage);

			// The holder handles clicks on the whole card and reports getPosition() with
			// isLongClick false.
			view.setOnClickListener(this);
		}

		public void setClickListener(ItemClickListener itemClickListener) {
			this.clickListener = itemClickListener;
		}

		@Override
		public void onClick(View v) {
			clickListener.onItemClick(v, getPosition(), false);
		}

		/**
		 * Callback the adapter sets on each bind; the only caller here passes false for
		 * isLongClick.
		 */
		public static interface ItemClickListener {
			public void onItemClick(View v, int pos, boolean isLongClick);

		}
	}
}
