/*
 * Turns a timestamp into a localized relative-time phrase. It measures the elapsed time from now
 * and picks the first bucket that fits: seconds, minutes, hours, days, months or years. Each
 * phrase is the "since" resource, a rounded count, the unit resource and the "ago" resource,
 * joined with spaces.
 */
package com.obbera.classes;

import android.content.Context;
import android.content.res.Resources;

import com.obbera.mobile.R;

import java.util.Date;

public class TimeAgo{
	
	  protected Context appContext;
	  
	  public static String getTimeAgo(Context context, Date differenceDate) {
		  return getTimeAgo(context, differenceDate.getTime());
	  }

	  public static String getTimeAgo(Context context, long dfferenceTime) {

		  Date now = new Date();
		  String timeAgo = "";

		  // difference in milliseconds 
		  long diff = now.getTime() - dfferenceTime;
		  final Resources resources = context.getResources();

		  // Math.abs makes future timestamps read the same as past ones. The division is a long
		  // division, so seconds is always whole. For example, a diff of 90500 ms gives 90 seconds
		  // and 1.5 minutes, shown as 2 minutes.
		  double seconds = Math.abs(diff) / 1000L;
		  double minutes = seconds / 60.0;
		  double hours = minutes / 60.0;
		  double days = hours / 24.0;
		  double years = days / 365.0;

		  // less than 45 seconds
		  if (seconds < 45.0) {
			  
			// Under 45 seconds, the phrase has no number.
			timeAgo = context.getResources().getString(R.string.since) + " " + context.getResources().getString(R.string.time_ago_seconds) + " " + context.getResources().getString(R.string.ago);
			  
			return timeAgo;	  
		  }
		  // less than 45 minutes
		  else if (minutes < 45.0) {
			  
		    timeAgo = context.getResources().getString(R.string.since) + " " + String.valueOf(Math.round(minutes) + " " + context.getResources().getString(R.string.time_ago_minutes)) + " " + context.getResources().getString(R.string.ago);
			
		    return timeAgo;
		  }
		  // less than a day
		  else if (hours < 24.0) {
			  
		    // From 45 minutes on, hours are rounded, so 45 minutes (0.75 hours) shows as 1 hour.
		    timeAgo = context.getResources().getString(R.string.since) + " " + String.valueOf(Math.round(hours) + " " + context.getResources().getString(R.string.time_ago_hours)) + " " + context.getResources().getString(R.string.ago);
		    return timeAgo;
		  }
		  // less than 30 days
		  else if (days < 30.0) {
			  
		    timeAgo = context.getResources().getString(R.string.since) + " " + String.valueOf(Math.round(days) + " " + context.getResources().getString(R.string.time_ago_days)) + " " + context.getResources().getString(R.string.ago);
		    return timeAgo;
		  }
		  // less than a year
		  else if (days < 365.0) {
			  
		    // Months are days divided by 30 and rounded, so 100 days shows as 3 and exactly 30
		    // days shows as 1.
		    timeAgo = context.getResources().getString(R.string.since) + " " + String.valueOf(Math.round(days / 30.0) + " " + context.getResources().getString(R.string.time_ago_months)) + " " + context.getResources().getString(R.string.ago);
		    return timeAgo;
		  }
		  // a year or more
		  else {
		    // From 365 days on, years are rounded, so 547 days (about 1.5 years) shows as 2.
		    timeAgo = context.getResources().getString(R.string.since) + " " + String.valueOf(Math.round(years) + " " + context.getResources().getString(R.string.time_ago_years)) + " " + context.getResources().getString(R.string.ago);
		    return timeAgo;
		  }
		}
}
