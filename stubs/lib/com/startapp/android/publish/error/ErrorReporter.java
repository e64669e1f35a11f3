// Stand-in for the ad SDK's ErrorReporter: logs a reported error (it is sent nowhere).
package com.startapp.android.publish.error;

import android.content.Context;

import com.startapp.android.publish.error.ErrorEvent.ErrorType;
import com.startapp.android.publish.util.Logger;

public class ErrorReporter {

	public static void report(Context context, ErrorType type, String where, String message, String details) {
		Logger.log(6, type + " " + where + ": " + message + " " + details);
	}
}
