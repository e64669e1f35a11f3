/*
 * Fills each row of a bundle price list from a BundlePrice, turning its duration, disconnectTime
 * and balance strings into up to three labelled text lines. getView parses the two numeric
 * strings. From duration it derives whole days plus leftover hours, and from disconnectTime a
 * value in minutes and one in tenths of an hour. It then picks wording and visibility by planModel
 * ("0" or "1"), by whether disconnectTime is "0", and by the size of the duration. Every label is
 * read from the activity's string resources, so the activity passed in must stay usable while rows
 * are drawn.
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
import android.widget.TextView;

import com.obbera.model.BundlePrice;
import com.obbera.mobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class BundlePriceAdapter extends BaseAdapter {

	/**
	 * Replaced by the constructor argument: the adapter reads the caller's list itself, not a
	 * copy, and a null argument makes getCount throw.
	 */
	private ArrayList<BundlePrice> prices = new ArrayList<BundlePrice>();
	/**
	 * Used both to reach the inflater service and to read every label from string resources.
	 */
	private Activity activity;

	public BundlePriceAdapter(Activity activity,
			final ArrayList<BundlePrice> arrBundlePrices) {
		
		this.activity = activity;
		prices = arrBundlePrices;

	}
		@Override
	public int getCount() {
		return prices.size();

	}

	/**
	 * No item object or stable id is exposed: every position yields null here and 0 from
	 * getItemId.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public int getItemViewType(int position) {
		return -1;
	}

	/**
	 * Inflating with a null parent is what the lint suppression covers; it means the row root's
	 * own layout_* attributes are not applied from the list.
	 */
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		try {
			// A new holder is filled on every call and not stored on the row, so the three
			// findViewById lookups run each time, for recycled views too.
			PricesViewHolder vh = new PricesViewHolder();
			// Only a missing view is inflated; a recycled convertView keeps the text and
			// visibility it had, which the branches below may or may not overwrite.
			if (convertView == null) {

				LayoutInflater inflater = (LayoutInflater) activity
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

				convertView = inflater.inflate(R.layout.prices_duration_day_row,
						null);
			}

			final BundlePrice bundlesPrices = prices.get(position);

			vh.durationText = (TextView) convertView.findViewById(R.id.duration);
			vh.balanceText = (TextView) convertView.findViewById(R.id.balance);
			vh.streamingTimeText = (TextView) convertView
					.findViewById(R.id.straming_time);

			// A non-numeric disconnectTime throws NumberFormatException, and a null one throws
			// NullPointerException; either skips all text setting and lands in the catch below.
			float dissconnect = Float.parseFloat(bundlesPrices.disconnectTime);

			// Two forms of the disconnect value are kept: divided by 60 and rounded to a whole
			// number, and divided by 3600 and rounded to one decimal. For "5400" this gives "90"
			// and "1.5"; for "1800" it gives "30" and "0.5".
			float dis_minutes = dissconnect / (60);
			float dis = dissconnect / (60 * 60);
			
			String disconnect_time_minutes = String.valueOf(Math.round(dis_minutes));
			// Math.round(dis*10)/10.0 keeps one decimal place, so "7200" gives "2.0" rather than
			// "2".
			String disconnect_time = String.valueOf(Math.round( dis*10 )/10.0);
					

			Log.v("Service disconnect_time", disconnect_time + "");
			// Dividing the duration by 24 gives days as a float: "30" gives 1.25, "12" gives 0.5
			// and "48" gives 2.0.
			float duration_days = Float.parseFloat(bundlesPrices.duration) / 24;
			BigDecimal bigDecimal = new BigDecimal(duration_days);

			// split the duration into whole days and remaining hours
			float decimal_duration_dayss = duration_days - (int)duration_days;
			// Math.floor then %.0f yields the whole days as text, e.g. "1" for 1.25; %.0f formats
			// with the default locale.
			String decimal_duration_days_rounded = String.format("%.0f", Math.floor(duration_days));
		    
			// The fractional day is turned back into hours: for 1.25 days, 0.25 * 24 = 6, shown as
			// "6"; %.0f rounds, so 5.6 would show "6".
			float decimal_duration_hours = decimal_duration_dayss * 24;
			 String decimal_duration_hours_rounded = 
					 String.format("%.0f", decimal_duration_hours);
			
			
			
			// planModel "0" shows the duration and the balance, and adds a disconnect line only
			// when disconnectTime is not "0". A planModel other than "0" or "1" sets no text, so
			// such a row shows whatever the layout or recycled view held. A null planModel throws
			// here and is caught below.
			if (bundlesPrices.planModel.equals("0")) {

				if (bundlesPrices.disconnectTime.equals("0")) {

					// A duration that parses to 0 is worded as permanent access rather than as a
					// length, and the third line is cleared and collapsed.
					if (duration_days == 0) {
						vh.durationText
								.setText(activity.getResources().getString(R.string.durations)
										+ " "
										+ activity.getResources().getString(
												R.string.permanent_access));
						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						vh.streamingTimeText.setText("");
						vh.streamingTimeText.setVisibility(View.GONE);
					}

					else if (duration_days < 1) {
						// Under one day only hours are shown: "12" gives 0.5 days and the text
						// "12" hours.
						vh.durationText
								.setText(activity.getResources()
										.getString(R.string.durations)
										+ " "
										+ decimal_duration_hours_rounded
										+ " "
										+ activity.getResources()
												.getString(R.string.hours));
						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						vh.streamingTimeText.setText("");
						vh.streamingTimeText.setVisibility(View.GONE);
					} else if (duration_days >= 1) {

						// A leftover part of a day adds hours after the days, so 1.25 days shows
						// "1" days "6" hours. Whole days such as 2.0 take the else branch and show
						// days only.
						if (decimal_duration_hours > 0) {
							vh.durationText
									.setText(activity.getResources()
											.getString(R.string.durations)
											+ " "
											+ decimal_duration_days_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.days)
											+ " "
											+ decimal_duration_hours_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.hours));
							vh.balanceText
									.setText(activity.getResources().getString(
											R.string.userbalance)
											+ " "
											+ bundlesPrices.balance
											+ " "
											+ activity.getResources().getString(
													R.string.currency));

							vh.streamingTimeText.setText("");
							vh.streamingTimeText.setVisibility(View.GONE);
						}

						else {
							vh.durationText
									.setText(activity.getResources()
											.getString(R.string.durations)
											+ " "
											+ decimal_duration_days_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.days));
							vh.balanceText
									.setText(activity.getResources().getString(
											R.string.userbalance)
											+ " "
											+ bundlesPrices.balance
											+ " "
											+ activity.getResources().getString(
													R.string.currency));

							vh.streamingTimeText.setText("");
							vh.streamingTimeText.setVisibility(View.GONE);
						}
					}

				} else if (!bundlesPrices.disconnectTime.equals("0")) {

					// Same duration wording as when disconnectTime is "0", but here the third line
					// is filled with the disconnect time instead of being cleared.
					if (duration_days == 0) {

						vh.durationText
								.setText(activity.getResources().getString(R.string.durations)
										+ " "
										+ activity.getResources().getString(
												R.string.permanent_access));
						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						// dis < 1 picks whole minutes, otherwise hours to one decimal: "1800"
						// shows 30 minutes and "5400" shows 1.5 hours.
						if (dis < 1) {

							vh.streamingTimeText.setText(activity.getResources()
											.getString(R.string.disconnect_time)
											+ " "
											+ disconnect_time_minutes
											+ " "
											+ activity.getResources().getString(
													R.string.minutes));
						}

						else
							vh.streamingTimeText.setText(activity.getResources()
									.getString(R.string.disconnect_time)
									+ " "
									+ disconnect_time
									+ " "
									+ activity.getResources().getString(
											R.string.hours));
					}

					else {

						// Same day and hour choice as in the planModel "0" branch above. In this
						// branch the balance and disconnect lines follow for every non-zero
						// duration.
						if (duration_days < 1) {
							vh.durationText
									.setText(activity.getResources()
											.getString(R.string.durations)
											+ " "
											+ decimal_duration_hours_rounded
											+ " "
											+ activity.getResources()
													.getString(R.string.hours));
						}

						else if (duration_days >= 1) {

							if (decimal_duration_hours > 0)
								
								vh.durationText
										.setText(activity.getResources()
												.getString(R.string.durations)
												+ " "
												+ decimal_duration_days_rounded
												+ " "
												+ activity.getResources()
														.getString(R.string.days)
												+ " "
												+ decimal_duration_hours_rounded
												+ " "
												+ activity.getResources()
														.getString(R.string.hours));

							else
								vh.durationText
										.setText(activity.getResources()
												.getString(R.string.durations)
												+ " "
												+ decimal_duration_days_rounded
												+ " "
												+ activity.getResources()
														.getString(R.string.days));
						}
						vh.balanceText.setText(activity.getResources().getString(
								R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						if (dis < 1)
							vh.streamingTimeText.setText(activity.getResources()
											.getString(R.string.disconnect_time)
											+ " "
											+ disconnect_time_minutes
											+ " "
											+ activity.getResources().getString(
													R.string.minutes));
						else
							vh.streamingTimeText.setText(activity.getResources()
									.getString(R.string.disconnect_time)
									+ " "
									+ disconnect_time
									+ " "
									+ activity.getResources().getString(R.string.hours));
					}
				}
			}

			else if (bundlesPrices.planModel.equals("1")) {

				// For planModel "1", when disconnectTime is "0", each duration case sets the same
				// texts as for "0" but then hides durationText, which leaves the balance as the
				// only line shown.
				if (bundlesPrices.disconnectTime.equals("0")) {

					if (duration_days == 0) {
						vh.durationText
								.setText(activity.getResources()
										.getString(R.string.durations)
										+ " "
										+ activity.getResources().getString(
												R.string.permanent_access));

						vh.durationText.setVisibility(View.GONE);

						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						vh.streamingTimeText.setText("");

						vh.streamingTimeText.setVisibility(View.GONE);

					}

					else if (duration_days < 1) {
						vh.durationText
								.setText(activity.getResources()
										.getString(R.string.durations)
										+ " "
										+ decimal_duration_hours_rounded
										+ " "
										+ activity.getResources()
												.getString(R.string.hours));
						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						vh.streamingTimeText.setText("");
						vh.durationText.setVisibility(View.GONE);

						vh.streamingTimeText.setVisibility(View.GONE);

					} else if (duration_days >= 1) {

						if (decimal_duration_hours > 0) {
							vh.durationText
									.setText(activity.getResources()
											.getString(R.string.durations)
											+ " "
											+ decimal_duration_days_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.days)
											+ " "
											+ decimal_duration_hours_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.hours));
							vh.balanceText
									.setText(activity.getResources().getString(
											R.string.userbalance)
											+ " "
											+ bundlesPrices.balance
											+ " "
											+ activity.getResources().getString(
													R.string.currency));

							vh.streamingTimeText.setText("");
							vh.durationText.setVisibility(View.GONE);

							vh.streamingTimeText.setVisibility(View.GONE);

						}

						else {
							vh.durationText
									.setText(activity.getResources()
											.getString(R.string.durations)
											+ " "
											+ decimal_duration_days_rounded
											+ " "
											+ activity.getResources().getString(
													R.string.days));
							vh.balanceText
									.setText(activity.getResources().getString(
											R.string.userbalance)
											+ " "
											+ bundlesPrices.balance
											+ " "
											+ activity.getResources().getString(
													R.string.currency));

							vh.streamingTimeText.setText("");
							vh.durationText.setVisibility(View.GONE);

							vh.streamingTimeText.setVisibility(View.GONE);
						}
					}

				} else if (!bundlesPrices.disconnectTime.equals("0")) {

					
					// With a disconnect time, durationText is reused for the additional disconnect
					// time and streamingTimeText is hidden. The test compares the raw string to
					// "0", so "0.0" takes the else branch, which sets the same texts.
					if (bundlesPrices.duration.equals("0")) {

						vh.streamingTimeText.setVisibility(View.GONE);

						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						// Same minutes-or-hours choice as above, under the
						// additional_disconnect_time label.
						if (dis < 1)
							vh.durationText.setText(activity.getResources()
									.getString(R.string.additional_disconnect_time)
									+ " "
									+ disconnect_time_minutes
									+ " "
									+ activity.getResources().getString(
											R.string.minutes));

						else
							vh.durationText.setText(activity.getResources()
									.getString(R.string.additional_disconnect_time)
									+ " "
									+ disconnect_time
									+ " "
									+ activity.getResources().getString(
											R.string.hours));
					}

					else {
						vh.streamingTimeText.setVisibility(View.GONE);

						vh.balanceText.setText(activity.getResources()
								.getString(R.string.userbalance)
								+ " "
								+ bundlesPrices.balance
								+ " "
								+ activity.getResources().getString(
										R.string.currency));

						if (dis < 1)
							vh.durationText
									.setText(activity.getResources()
											.getString(
													R.string.additional_disconnect_time)
											+ " "
											+ disconnect_time_minutes
											+ " "
											+ activity.getResources()
													.getString(R.string.minutes));

						else
							vh.durationText.setText(activity
									.getResources()
									.getString(
											R.string.additional_disconnect_time)
									+ " "
									+ disconnect_time
									+ " "
									+ activity.getResources().getString(
											R.string.hours));
					}

				}
			}

			// Logged once the row is filled; disconnect_time here is the one-decimal hour form.
			Log.v("Services Duration", bundlesPrices.duration + " "
					+ bundlesPrices.balance + " " + disconnect_time);

			
	

		}

	
		catch (Exception ex) {
			// Any exception, such as a parse failure or an index outside the list, is logged, and
			// the row is returned as far as it was filled. If inflation itself failed, convertView
			// is still null.
			Log.e("ServicesPricesListViewAdapter GetView", "Error!", ex);
		}

		return convertView;
	}

	/**
	 * Groups the three row text views found by id: duration, balance and the disconnect line.
	 */
	public class PricesViewHolder {
		TextView durationText;
		TextView balanceText;
		TextView streamingTimeText;

	}

}
