/*
 * Backs a RecyclerView of service cards built from a Service2 list. onCreateViewHolder inflates
 * list_item_card_services into a ServicesRecyclerViewHolder, which looks up its views once and
 * forwards card clicks to the listener it holds. onBindViewHolder sets that listener, fills the
 * texts and logo, shows the lock icon from status and one badge from isHotNew. A click opens
 * DisplayVODServiceDetails for that service when the network is connected, and shows the
 * not-connected dialog otherwise.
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
import com.obbera.mobile.DisplayVODServiceDetails;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.model.Service2;

import java.util.ArrayList;

public class ServicesAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    Activity activity;
    ArrayList<Service2> services;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        ServicesRecyclerViewHolder servicesViewHolder = (ServicesRecyclerViewHolder) viewHolder;
        // A new listener is attached on every bind and replaces the one a reused holder carried,
        // so a click acts on the item last bound to this holder.
        servicesViewHolder.setOnItemClickListener(new ServicesRecyclerViewHolder.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int pos, boolean isLongClick) {
                // Open the service details only when a network connection is available
                if (AppUtils.isNetworkConnected(activity)) {

                    Intent DisplayVODservice_activity = new Intent(activity, DisplayVODServiceDetails.class);
                    Bundle bundle = new Bundle();
                    // Uses the position captured at bind time, not the pos passed to onItemClick.
                    // The details screen gets only the service id, under "serviceid".
                    bundle.putString("serviceid", services.get(position).id);
                    DisplayVODservice_activity.putExtras(bundle);
                    // Started for a result with request code 4000, so the outcome returns to this
                    // activity's onActivityResult under that code.
                    activity.startActivityForResult(DisplayVODservice_activity, 4000);
                } else {
                    AppUtils.showNotConnectedDialog(activity);
                }
            }
        });


        Service2 clService = services.get(position);
        servicesViewHolder.serviceId.setText(clService.id);
        servicesViewHolder.serviceName.setText(clService.name);
        servicesViewHolder.description.setText(clService.description);
        MainActivity.imageLoader.displayImage(clService.logo, servicesViewHolder.serviceImage, MainActivity.imageOptions);

        // status and isHotNew must be non-null, since equals is called on them and this method
        // has no catch.
        if (clService.status.equals("locked")) {
            servicesViewHolder.lockedImage.setVisibility(View.VISIBLE);
        } else {
            servicesViewHolder.lockedImage.setVisibility(View.GONE);
        }

        // isHotNew picks at most one badge: "0" none, "1" new, "2" hot, "3" free. For "0" the new
        // badge is INVISIBLE, so its space stays reserved. Any other value changes no badge,
        // leaving what a reused holder showed.
        if (clService.isHotNew.equals("0")) {
            servicesViewHolder.newBadge.setVisibility(View.INVISIBLE);
            servicesViewHolder.hotBadge.setVisibility(View.GONE);
            servicesViewHolder.freeBadge.setVisibility(View.GONE);
        } else if (clService.isHotNew.equals("1")) {
            servicesViewHolder.newBadge.setVisibility(View.VISIBLE);
            servicesViewHolder.hotBadge.setVisibility(View.GONE);
            servicesViewHolder.freeBadge.setVisibility(View.GONE);
        } else if (clService.isHotNew.equals("2")) {
            servicesViewHolder.newBadge.setVisibility(View.GONE);
            servicesViewHolder.hotBadge.setVisibility(View.VISIBLE);
            servicesViewHolder.freeBadge.setVisibility(View.GONE);
        } else if (clService.isHotNew.equals("3")) {
            servicesViewHolder.newBadge.setVisibility(View.GONE);
            servicesViewHolder.hotBadge.setVisibility(View.GONE);
            servicesViewHolder.freeBadge.setVisibility(View.VISIBLE);
        }
    }

    public ServicesRecyclerViewHolder inflateViewHolder(final ViewGroup viewGroup, int position) {

        // Inflated against the parent with attachToRoot false, so the card gets the RecyclerView's
        // layout params; the RecyclerView attaches it later.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.list_item_card_services, viewGroup, false);
        ServicesRecyclerViewHolder servicesViewHolder = new ServicesRecyclerViewHolder(v);
        return servicesViewHolder;
    }

    public static class ServicesRecyclerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * Set by onBindViewHolder. onClick calls it with no null check, so a card must be bound
         * before it can be clicked.
         */
        private OnItemClickListener clickListener;
        public final TextView serviceId;
        public final TextView serviceName;
        public final TextView description;
        public final ImageView serviceImage;
        public final ImageView newBadge;
        public final ImageView hotBadge;
        public final ImageView freeBadge;
        public final ImageView lockedImage;

        public ServicesRecyclerViewHolder(View view) {
            super(view);
            serviceId = (TextView) view.findViewById(R.id.serviceid);
            serviceName = (TextView) view.findViewById(R.id.servicename);
            description = (TextView) view.findViewById(R.id.description);
            serviceImage = (ImageView) view.findViewById(R.id.serviceimage);
            newBadge = (ImageView) view.findViewById(R.id.new_service);
            hotBadge = (ImageView) view.findViewById(R.id.hot_service);
            freeBadge = (ImageView) view.findViewById(R.id.free_service);
            lockedImage = (ImageView) view.findViewById(R.id.lockedimage);

            // The whole card is the click target; the holder handles the click and passes its
            // position on.
            view.setOnClickListener(this);
        }

        public interface OnItemClickListener {
            public void onItemClick(View view, int position, boolean isLongClick);
        }

        public void setOnItemClickListener(OnItemClickListener clickListener) {
            this.clickListener = clickListener;
        }

        @Override
        public void onClick(View v) {
            // Passes the holder's current position; the adapter's listener ignores it in favour of
            // its captured position.
            clickListener.onItemClick(v, getPosition(), false);
        }
    }

    /**
     * Takes the list first and the activity second, and keeps both as given.
     */
    public ServicesAdapter2(ArrayList<Service2> values, Activity a) {
        services = values;

        activity = a;

    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {

        // i is the view type, passed on as the unused position argument of inflateViewHolder;
        // every card uses the same layout.
        return inflateViewHolder(viewGroup, i);
    }

}
