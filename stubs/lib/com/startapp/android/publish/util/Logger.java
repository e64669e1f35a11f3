// Stand-in for the ad SDK's Logger: logs at an android.util.Log level.
package com.startapp.android.publish.util;

import android.util.Log;

public class Logger {

	public static void log(int level, String message) {
		Log.println(level, "StartApp", message);
	}
}
