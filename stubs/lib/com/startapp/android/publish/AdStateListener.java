// Stand-in for the ad SDK's AdStateListener (the ad itself: its load state and last error), members called only.
package com.startapp.android.publish;

public class AdStateListener {

	public enum AdState { UN_INITIALIZED, READY }

	private AdState state = AdState.UN_INITIALIZED;
	private String errorMessage;

	public AdState getState() {
		return state;
	}

	public void setState(AdState state) {
		this.state = state;
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
}
