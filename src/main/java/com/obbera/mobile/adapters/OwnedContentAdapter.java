/*
 * Backs an expandable list of owned content in which each group is an Option whose value is the
 * header title and whose key picks that group's rows from the services map. Each row is a
 * two-element array: the content item (a Bundle2 for key "0", a Service2 for "1" and "2", a Video
 * for "3") and its OwnedContent. getChildView reads both halves of a row and fills the name, id
 * and logo. It also shows the remaining disconnect time and an expiry countdown against
 * ProfileFragment.currentDateTime. Its auto-renewal switch sends "1" or "0" with the row's order
 * id to the PairCallback, or is reverted when offline. updateData swaps every reference and asks
 * the list to redraw.
 */
package com.obbera.mobile.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.obbera.classes.AppUtils;
import com.obbera.model.Bundle2;
import com.obbera.model.OwnedContent;
import com.obbera.model.Option;
import com.obbera.model.Service2;
import com.obbera.model.Video;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.network.PairCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

public class OwnedContentAdapter extends BaseExpandableListAdapter {

    /**
     * Source of the layout inflater, string resources, the network check and the offline dialog.
     */
    Activity activity;
    /**
     * Group headers in display order; a group's position is its index here, and its key picks its
     * rows from services.
     */
    ArrayList<Option> bundles;
    /**
     * Rows per group key; each row holds the content item at index 0 and its OwnedContent at index
     * 1, and getChildView casts index 0 according to the key.
     */
    HashMap<String, ArrayList<Object[]>> services;
    /**
     * Receives auto-renewal toggles. The switch listeners read this field when they fire, so a
     * listener replaced by updateData also applies to rows that are already bound.
     */
    PairCallback listener;

    /**
     * Keeps the given references as they are, without copying the collections.
     */
    public OwnedContentAdapter(Activity activity, ArrayList<Option> bundles, HashMap<String, ArrayList<Object[]>> services, PairCallback listener) {
        this.listener = listener;
        this.activity = activity;
        this.bundles = bundles;
        this.services = services;

    }

    /**
     * Replaces all three references and calls notifyDataSetChanged, so the list asks again for
     * counts and rebinds visible rows from the new data.
     */
    public void updateData(ArrayList<Option> bundles, HashMap<String, ArrayList<Object[]>> services, PairCallback listener) {
        this.listener = listener;
        this.bundles = bundles;
        this.services = services;
        notifyDataSetChanged();
    }

    @Override
    public int getGroupCount() {
        return bundles.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Each group key must be present in services; HashMap.get returns null for a missing key
        // and the size call then throws.
        Option header = bundles.get(groupPosition);
        int kk = services.get(header.key).size();
        return kk;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return bundles.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Returns the whole two-element row array, not just the content item.
        return services.get(bundles.get(groupPosition).key).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are plain positions, which shift when updateData swaps the lists; hasStableIds
        // returning false tells the list not to rely on them across changes.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // Failures are only logged, and whatever view exists at that point is returned.
        try {
            Option bundle = bundles.get(groupPosition);
            // A header is inflated only when none is recycled; the title and arrow are rewritten
            // on every call, so a reused header never keeps another group's state.
            if (convertView == null) {
                convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ownedcontent_header, null);
            }

            TextView ownedtitle = (TextView) convertView.findViewById(R.id.lblListHeader);
            ownedtitle.setText(bundle.value);
            ImageView arrowIndicater = (ImageView) convertView.findViewById(R.id.arrow_indicater);
            // Expanded groups show arrow_down, collapsed ones arrow_up.
            if (isExpanded)
                arrowIndicater.setImageResource(R.drawable.arrow_down);
            else
                arrowIndicater.setImageResource(R.drawable.arrow_up);
        } catch (Exception e1) {
            Log.v("getgroupview", "" + e1.getMessage());
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    @SuppressLint({"InflateParams", "SimpleDateFormat"})
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // All data is read before the view is touched, so a failure here reaches the outer catch
        // with convertView possibly still null.
        try {
            String name = "";
            String image = "", order_id = "";
            String id = "";
            // Replaced only inside one of the four key branches below; any other key keeps this
            // default along with an empty name, id and image.
            OwnedContent owned = new OwnedContent();
            float dis = 0;
            float dis_minutes = 0;
            final Option headers = bundles.get(groupPosition);
            // Keys "0" to "3" choose how index 0 of the row is cast. A row whose item does not
            // match its key throws ClassCastException and ends in the outer catch.
            if (headers.key.equals("0")) {// bundle

                Bundle2 bun = (Bundle2) services.get(headers.key).get(childPosition)[0];
                id = bun.id;
                name = bun.name;
                image = bun.logo;
                owned = (OwnedContent) services.get(headers.key).get(childPosition)[1];
                order_id = owned.orderId;
                String disconnected_time = owned.disconnectTime;

                // Throws NumberFormatException if disconnectTime is not numeric. The outer catch
                // then returns the row without filling it, and it stays blank or keeps recycled
                // values, apart from the switch, whose order id and listener are cleared.
                float disconnected_times_minutes = Float.parseFloat(disconnected_time);
                float disconnected_times = Float.parseFloat(disconnected_time);
                // Seconds become minutes and hours here; for example 2700 gives dis_minutes 45 and
                // dis 0.75, shown as 45 minutes.
                dis_minutes = disconnected_times_minutes / 60;
                dis = disconnected_times / 3600;


                String j = owned.isDisconnect;

            } else if (headers.key.equals("1")) {
                // This local shadows the services field, which is why this branch and the next one
                // reach the map through this.services.
                Service2 services = (Service2) this.services.get(headers.key).get(childPosition)[0];
                id = services.id;
                name = services.name;
                image = services.logo;
                owned = (OwnedContent) this.services.get(headers.key).get(childPosition)[1];
                order_id = owned.orderId;
                String disconnected_time = owned.disconnectTime;

                float disconnected_times_minutes = Float.parseFloat(disconnected_time);
                float disconnected_times = Float.parseFloat(disconnected_time);
                dis_minutes = disconnected_times_minutes / 60;
                dis = disconnected_times / 3600;
                String j = owned.isDisconnect;
            } else if (headers.key.equals("2")) {
                Service2 services = (Service2) this.services.get(headers.key).get(childPosition)[0];
                id = services.id;
                name = services.name;
                image = services.logo;
                owned = (OwnedContent) this.services.get(headers.key).get(childPosition)[1];
                order_id = owned.orderId;
                String disconnected_time = owned.disconnectTime;

                float disconnected_times_minutes = Float.parseFloat(disconnected_time);
                float disconnected_times = Float.parseFloat(disconnected_time);
                dis_minutes = disconnected_times_minutes / 60;
                dis = disconnected_times / 3600;
                String j = owned.isDisconnect;
            } else if (headers.key.equals("3")) {// video
                // No local named services is in scope in this branch, so this plain reference is
                // the field.
                Video vid = (Video) services.get(headers.key).get(childPosition)[0];
                id = vid.videoId;
                name = vid.title;
                image = vid.logo;
                owned = (OwnedContent) services.get(headers.key).get(childPosition)[1];
                order_id = owned.orderId;
                String disconnected_time = owned.disconnectTime;

                float disconnected_times_minutes = Float.parseFloat(disconnected_time);
                float disconnected_times = Float.parseFloat(disconnected_time);
                dis_minutes = disconnected_times_minutes / 60;
                dis = disconnected_times / 3600;
                String j = owned.isDisconnect;
            }

            // A row is inflated only when the list passes no recycled view.
            if (convertView == null) {
                LayoutInflater infalInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                convertView = infalInflater.inflate(R.layout.ownedcontent_row, null);
            }
            TextView service_id = (TextView) convertView.findViewById(R.id.service_id);
            TextView txtListChild = (TextView) convertView.findViewById(R.id.service_name);
            ImageView img = (ImageView) convertView.findViewById(R.id.list_image);
            TextView duration = (TextView) convertView.findViewById(R.id.duration);
            TextView disconnect_time = (TextView) convertView.findViewById(R.id.disconnect_time);

            // disconnectTime is in seconds. Under one hour it is shown as whole minutes;
            // otherwise as hours rounded to one decimal. For example, 5400 s gives dis 1.5 and
            // shows 1.5 hours, while 1800 s gives 30 minutes.
            if (dis < 1)
                disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration) + " " + String.valueOf(Math.round(dis_minutes)) + " " + activity.getResources().getString(R.string.minutes));
            else
                disconnect_time.setText(activity.getResources().getString(R.string.remaining_duration) + " " + String.valueOf((double) Math.round(dis * 10) / 10) + " " + activity.getResources().getString(R.string.hours));

            // The remaining-time text is hidden by default and shown only when isDisconnect is
            // "1". Key "2" hides it again below regardless.
            disconnect_time.setVisibility(View.GONE);

            TextView text = (TextView) convertView.findViewById(R.id.text);
            final Switch autorenewal = (Switch) convertView.findViewById(R.id.switch1);
            // The order id rides on the switch text. The change listener reads it back with
            // getText, so the callback gets the order of the row the switch is currently bound to.
            autorenewal.setText(order_id);
            // Cleared before setChecked, so setting the state of a recycled switch does not fire
            // the previous row's listener and send a renewal change for it.
            autorenewal.setOnCheckedChangeListener(null);
            if (owned.isDisconnect.equals("1")) {
                disconnect_time.setVisibility(View.VISIBLE);

            }
            // isRenew "1" turns the switch on; any other value turns it off.
            if (owned.isRenew.equals("1")) {
                autorenewal.setChecked(true);

            } else {
                autorenewal.setChecked(false);

            }
            autorenewal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                    // Offline, the toggle is undone; CompoundButton does not notify again while it
                    // is already dispatching a change, so this revert does not re-enter the
                    // listener.
                    if (!AppUtils.isNetworkConnected(activity)) {
                        autorenewal.setChecked(!isChecked);
                        AppUtils.showNotConnectedDialog(activity);

                    } else {
                        // Sends "1" when turned on and "0" when off, the same encoding isRenew
                        // uses to set the switch.
                        if (isChecked) {
                            listener.onPair("1", buttonView.getText().toString());
                        } else {
                            listener.onPair("0", buttonView.getText().toString());

                        }
                    }
                }
            });
            // Reset on every bind, because the permanent-access case below hides it, and a
            // recycled row would otherwise keep it hidden.
            duration.setVisibility(View.VISIBLE);

            // For keys "0" to "3" this is the same OwnedContent as owned, read again from the map
            // for the expiry text.
            final OwnedContent own = (OwnedContent) services.get(headers.key).get(childPosition)[1];
            // Key "2" shows the switch and its text but always hides the remaining time. Key "3"
            // hides the switch and its text. Other keys keep the remaining-time visibility chosen
            // above.
            if (headers.key.equals("2")) {
                duration.setVisibility(View.VISIBLE);
                autorenewal.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
                disconnect_time.setVisibility(View.GONE);

            } else if (headers.key.equals("3")) {
                duration.setVisibility(View.VISIBLE);
                autorenewal.setVisibility(View.GONE);
                text.setVisibility(View.GONE);
                disconnect_time.setVisibility(View.GONE);
            } else {
                duration.setVisibility(View.VISIBLE);
                autorenewal.setVisibility(View.VISIBLE);
                text.setVisibility(View.VISIBLE);
            }

            // A separate try, so a date that fails to parse leaves only the duration empty while
            // id, name and image below are still filled.
            try {
                duration.setText("");

                // Both timestamps are parsed with this pattern in the same default time zone, so
                // the zone drops out of their difference.
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date DateConvert = new Date();

                DateConvert = dateFormat.parse(own.expires);
                Calendar CalendarExpiry = Calendar.getInstance();
                CalendarExpiry.setTime(DateConvert);

                DateConvert = new Date();
                DateConvert = dateFormat.parse(ProfileFragment.currentDateTime);
                Calendar CalendarToday = Calendar.getInstance();
                CalendarToday.setTime(DateConvert);

                // All three values come from the same millisecond difference, truncated by integer
                // division. For 90 minutes ahead this gives days 0, hours 1 and minutes 90, shown
                // as 1 hours 30 minutes, since 90 % 60 = 30.
                long DifferenceDays = (CalendarExpiry.getTimeInMillis() - CalendarToday.getTimeInMillis()) / (24 * 60 * 60 * 1000);
                long DurationHours = (CalendarExpiry.getTimeInMillis() - CalendarToday.getTimeInMillis()) / (60 * 60 * 1000);
                long DurationMin = (CalendarExpiry.getTimeInMillis() - CalendarToday.getTimeInMillis()) / (60 * 1000);
                String DisplayDate = "";
                // Only video rows test the raw expiry string for the all-zero value, which means
                // permanent access and hides the duration. Other types skip that test but format
                // the time the same way.
                if (own.type.equals("video")) {
                    if (own.expires.equals("0000-00-00 00:00:00")) {
                        DisplayDate = activity.getResources().getString(R.string.permanent_access);
                        duration.setVisibility(View.GONE);
                    } else {
                        // A time less than a day in the past also has days 0, with negative hours,
                        // so negative minutes are shown. Further in the past days is negative, no
                        // branch matches, and the text stays empty.
                        if (DifferenceDays == 0) {
                            if (DurationHours < 1) {
                                DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                        + " " + DurationMin + " " + activity.getResources().getString(R.string.minutes);
                            } else {
                                if (DurationMin % 60 > 0) {
                                    DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                            + " " + DurationHours + " " + activity.getResources().getString(R.string.hours) + " " + DurationMin % 60 + " " + activity.getResources().getString(R.string.minutes);
                                } else {
                                    DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                            + " " + DurationHours + " " + activity.getResources().getString(R.string.hours);
                                }

                            }

                        } else {
                            // For 53 hours ahead, days is 2 and 53 % 24 = 5, shown as 2 days 5
                            // hours; whole days with no spare hour drop the hours part.
                            if (DifferenceDays > 0) {
                                if (DurationHours % 24 > 0) {
                                    DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                            + " " + DifferenceDays + " " + activity.getResources().getString(R.string.days) + " " + DurationHours % 24 + " " +
                                            activity.getResources().getString(R.string.hours);
                                } else {
                                    DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                            + " " + DifferenceDays + " " + activity.getResources().getString(R.string.days);
                                }

                            }

                        }


                    }
                } else {
                    // Same arithmetic as the video branch above, without the permanent-access
                    // case.
                    if (DifferenceDays == 0) {

                        if (DurationHours < 1) {
                            DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                    + " " + DurationMin + " " + activity.getResources().getString(R.string.minutes);
                        } else {
                            if (DurationMin % 60 > 0) {
                                DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                        + " " + DurationHours + " " + activity.getResources().getString(R.string.hours) + " " + DurationMin % 60 + " " + activity.getResources().getString(R.string.minutes);
                            } else {
                                DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                        + " " + DurationHours + " " + activity.getResources().getString(R.string.hours);
                            }

                        }

                    } else {
                        if (DifferenceDays > 0) {
                            if (DurationHours % 24 > 0) {
                                DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                        + " " + DifferenceDays + " " + activity.getResources().getString(R.string.days) + " " + DurationHours % 24 + " " +
                                        activity.getResources().getString(R.string.hours);
                            } else {
                                DisplayDate = activity.getResources().getString(R.string.expiered_within)
                                        + " " + DifferenceDays + " " + activity.getResources().getString(R.string.days);
                            }

                        }

                    }
                }
                duration.setText(DisplayDate);

            } catch (Exception ex) {
                Log.v("Convert date Exception", "" + ex.getMessage());
            }

            service_id.setText(id);
            txtListChild.setText(name);
            // Loads the logo through the shared loader in MainActivity into this ImageView,
            // replacing whatever a recycled row showed.
            MainActivity.imageLoader.displayImage(image, img, MainActivity.imageOptions);
        } catch (Exception ex) {
            Log.v("profile expandable left_list_slide", "" + ex.getMessage());
            // Inflates a row when the failure came before inflation, so a non-null view is always
            // returned from here.
            if (convertView == null) {
                convertView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.ownedcontent_row, null);
            }
            Switch autorenewal = (Switch) convertView.findViewById(R.id.switch1);
            autorenewal.setOnCheckedChangeListener(null);
            autorenewal.setText("");
        }
        return convertView;
    }
}
