// Stand-in for the ad SDK's ErrorEvent: the kinds of error the SDK reports.
package com.startapp.android.publish.error;

public class ErrorEvent {

	public enum ErrorType { EXCEPTION }
}
