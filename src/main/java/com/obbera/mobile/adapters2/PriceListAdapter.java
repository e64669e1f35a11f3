/*
 * Shows one row per ServicePrice: a duration line, a balance line and a disconnect-time line.
 * getView parses disconnectTime into whole minutes and tenths of an hour, and duration into whole
 * days plus leftover hours. It then branches on planModel, on whether disconnectTime is the string
 * "0", and on the day count, to choose which texts to write and which views to hide. Any
 * exception, including a parse failure, is caught and logged, and the row comes back partly
 * filled.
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

import com.obbera.model.ServicePrice;
import com.obbera.mobile.R;

import java.math.BigDecimal;
import java.util.ArrayList;

public class PriceListAdapter extends BaseAdapter
{
	private Activity activity;
	
	/**
	 * The empty list set here is replaced by the constructor argument, so getCount and getView
	 * read the list passed in.
	 */
	private ArrayList<ServicePrice> prices = new ArrayList<ServicePrice>();
		
	public PriceListAdapter(Activity a, ArrayList<ServicePrice> s) {
		this.activity = a;
		this.prices = s;
	}
		
	@Override
	public int getCount() {
		return prices.size();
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
		// -1 is AdapterView.ITEM_VIEW_TYPE_IGNORE, so the list keeps these rows out of its recycle
		// pool and getView mostly receives a null convertView.
		return -1;
	}

	@Override
	@SuppressLint("InflateParams")
	public View getView(int position, View convertView, ViewGroup parent) {

		try
		{
			// Getting all values in listitem                                   
			PricesViewHolder vh = new PricesViewHolder();
					
				// A new row is inflated without a parent and assigned back to convertView, which
				// is what the method returns.
				if(convertView == null)
				{
					LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.prices_duration_day_row, null);      
			    }
					
				ServicePrice servicesPrices = prices.get(position);
				
				vh.duration = (TextView) convertView.findViewById(R.id.duration); 
		        vh.balance = (TextView) convertView.findViewById(R.id.balance);
		        vh.streamingTime = (TextView) convertView.findViewById(R.id.straming_time);
		        
		        // disconnectTime is divided by 60 for minutes and by 3600 for hours: "5400" gives
		        // disconnectMinute "90" and time 1.5. A non-numeric value throws here and jumps to
		        // the catch before any text is set.
		        float disc_time = Float.parseFloat(servicesPrices.disconnectTime);
		        String disconnectMinute = String.valueOf(Math.round(disc_time/60));
		        float time = disc_time/3600 ;
		       
		        // Rounds hours to one decimal by scaling by ten: 1.5 becomes 15, then 1.5 again,
		        // printed "1.5". A disconnectTime of "7200" prints "2.0", because the result is a
		        // double.
		        String disconnectTime = String.valueOf(Math.round(time * 10) / 10.0);
		        Log.v("Service disconnect_time", disconnectTime + "");
		        
		        float timeInDays = Float.parseFloat(servicesPrices.duration);
		        // Dividing duration by 24 gives days. wholePart holds the fraction left after the
		        // integer days, and fractionalPart turns that fraction back into hours. For "36":
		        // decimalPart 1.5, wholePart_round "1", fractionalPart 12. For "48": 2 days with
		        // fractionalPart 0.
		        float decimalPart = timeInDays/24;
		        float fractionalPart;
		        float wholePart;
		        BigDecimal x = new BigDecimal(decimalPart);
		        wholePart = decimalPart - (int) decimalPart;
		        String wholePart_round = String.format("%.0f",Math.floor(decimalPart));
		        fractionalPart = wholePart * 24;
		        String fractionalPart_round = String.format("%.0f",fractionalPart);
		        // Only planModel "0" and "1" are handled; any other value writes no text, leaving
		        // the layout's or a reused row's contents.
		        if(servicesPrices.planModel.equals("0"))
			        {
			        	// The test is on the raw string, so only exactly "0" means no disconnect
			        	// limit. "0.0" parses to zero, but it takes the else branch and shows 0
			        	// minutes.
			        	if(servicesPrices.disconnectTime.equals("0"))
				        {
			        		// decimalPart is exactly 0 only when duration parses to zero, which is
			        		// shown as permanent access. Without a disconnect limit, every case
			        		// here empties and hides the disconnect-time view.
			        		if(decimalPart == 0)
			        		{	
			        			vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + activity.getResources().getString(R.string.permanent_access));
						        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
						        vh.streamingTime.setText("");
						        vh.streamingTime.setVisibility(View.GONE);
			        		}
			        		
			        		else if(decimalPart < 1)
						        {
						        	// Under one day only the leftover hours are shown: duration
						        	// "12" gives 0.5 days and "12" hours.
						        	vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
							        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
							        vh.streamingTime.setText("");
							        vh.streamingTime.setVisibility(View.GONE);
						        }
						        
						        else if(decimalPart >= 1)
						        {
						        	// A fractionalPart above zero adds an hours part after the
						        	// days; a whole number of days shows the days alone.
						        	if(fractionalPart > 0)
						        	{
						        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
								        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
								        vh.streamingTime.setText("");
						        		vh.streamingTime.setVisibility(View.GONE);
						        	}
						        	else
						        	{
						        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days));
								        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
								        vh.streamingTime.setText("");
						        		vh.streamingTime.setVisibility(View.GONE);
						        	}
						        }
					}
				
					else
					{
						// With a disconnect limit, the third line shows it in minutes when under
						// an hour and in tenths of an hour otherwise: "1800" reads 30 minutes,
						// "5400" reads 1.5 hours.
						if(decimalPart == 0)
		        		{	
		        			vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + activity.getResources().getString(R.string.permanent_access));
					        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
					        if (time < 1)
					        {
					        	 vh.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectMinute + " " + activity.getResources().getString(R.string.minutes));
					        }
					        else
					        {
					        	 vh.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectTime + " " + activity.getResources().getString(R.string.hours));
					        }
		        		}
		        		
		        		else
		        		{
		        		
							if (decimalPart < 1)
					        {
					        	vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
					        }
					        
				        	else if(decimalPart >= 1)
					        {
					        	if(fractionalPart > 0)
					        	{
					        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
					        	}	
					        	else
					        	{
					        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days));
					        	}							
					        }
				        	// Here balance is written once, after the duration text is chosen,
				        	// rather than in each case.
				        	vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
						    
				        	if (time < 1)
					        {
					        	 vh.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectMinute + " " + activity.getResources().getString(R.string.minutes));
					        }
					        else
					        {
					        	 vh.streamingTime.setText(activity.getResources().getString(R.string.disconnect_time) + " " + disconnectTime + " " + activity.getResources().getString(R.string.hours));
					        }
				        }
					}
					
			        }
			        
			        else if(servicesPrices.planModel.equals("1"))
			        {
			        	if(servicesPrices.disconnectTime.equals("0"))
				        {
			        		// For planModel "1" with no disconnect limit, the duration text is
			        		// still built but its view is hidden, so only the balance line stays
			        		// visible.
			        		if(decimalPart == 0)
			        		{	
			        			vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + activity.getResources().getString(R.string.permanent_access));
			        			vh.duration.setVisibility(View.GONE);
						        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
						        vh.streamingTime.setText("");
						        vh.streamingTime.setVisibility(View.GONE);
			        		}
			        		
			        		else if(decimalPart < 1)
						        {
						        	vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
							        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
							        vh.streamingTime.setText("");
							        vh.duration.setVisibility(View.GONE);
							        vh.streamingTime.setVisibility(View.GONE);
						        }
						        
						        else if(decimalPart >= 1)
						        {
						        	if(fractionalPart > 0)
						        	{
						        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days) + " " + fractionalPart_round + " " + activity.getResources().getString(R.string.hours));
								        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
								        vh.streamingTime.setText("");
								        vh.duration.setVisibility(View.GONE);
						        		vh.streamingTime.setVisibility(View.GONE);
						        	}
						        	else
						        	{
						        		vh.duration.setText(activity.getResources().getString(R.string.durations) + " " + wholePart_round + " "  + activity.getResources().getString(R.string.days));
								        vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
								        vh.streamingTime.setText("");
								        vh.duration.setVisibility(View.GONE);
						        		vh.streamingTime.setVisibility(View.GONE);
						        	}
						        }
				        }
			        	
			        	else if(servicesPrices.duration.equals("0"))
				        {
				        	// This branch and the final else write the same texts. The duration
				        	// view is reused for the additional disconnect time, in minutes or
				        	// hours, and the disconnect-time view is hidden.
				        	vh.streamingTime.setVisibility(View.GONE);
				        	vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
				        	
				        	if (time < 1)
					        {
					        	 vh.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinute + " " + activity.getResources().getString(R.string.minutes));
					        }
					        else
					        {
					        	 vh.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTime + " " + activity.getResources().getString(R.string.hours));
					        }
				        }
				        else
				        {
				            vh.streamingTime.setVisibility(View.GONE);
				            vh.balance.setText(activity.getResources().getString(R.string.userbalance) + " " + servicesPrices.balance  + " " + activity.getResources().getString(R.string.currency));
				   
				            if (time < 1)
					        {
					        	 vh.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectMinute + " " + activity.getResources().getString(R.string.minutes));
					        }
					        else
					        {
					        	 vh.duration.setText(activity.getResources().getString(R.string.additional_disconnect_time) + " " + disconnectTime + " " + activity.getResources().getString(R.string.hours));
					        }
				        }
			        }
		       
				
				Log.v("Services Duration", servicesPrices.duration + " " + servicesPrices.balance + " " + disconnectTime);
				
		}
		catch (Exception ex)
		{
			// Catches a NumberFormatException from either parseFloat, a null field or a position
			// past the list. The row is returned with whatever was set before the failure.
			Log.e("ServicesPricesListViewAdapter GetView","Error!", ex);
		}

		return convertView;
	}
		
	/**
	 * Used only as a local holder for the three text views; nothing stores it on the row.
	 */
	public class PricesViewHolder
	{
		TextView duration;			
	    TextView balance;
	    TextView streamingTime;
	}
}
