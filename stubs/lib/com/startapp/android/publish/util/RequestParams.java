// Stand-in for the ad SDK's RequestParams: the parameters of a tracking request.
package com.startapp.android.publish.util;

public class RequestParams {

	private String type;

	public RequestParams setType(String type) {
		this.type = type;
		return this;
	}

	public String getType() {
		return type;
	}
}
