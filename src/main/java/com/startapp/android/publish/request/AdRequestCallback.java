/*
 * Callback contract reporting whether an ad request succeeded or failed.
 */
package com.startapp.android.publish.request;

public interface AdRequestCallback {
	public void onSuccess();
	public void onFailure();
}
