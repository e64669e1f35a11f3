package com.startapp.android.publish.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.AdEventListenerWrapper;
import com.startapp.android.publish.AdStateListener;
import com.startapp.android.publish.AdStateListener.AdState;
import com.startapp.android.publish.error.ErrorEvent.ErrorType;
import com.startapp.android.publish.error.ErrorReporter;
import com.startapp.android.publish.util.SdkUtils;
import com.startapp.android.publish.model.AdRequestConfig;
import com.startapp.android.publish.model.AdRequestConfig.AdType;
import com.startapp.android.publish.model.AdRequestData;
import com.startapp.android.publish.model.PlacementConfig;

/**
 * Ad Request task base class.
 * 
 *
 */
public abstract class AdRequestTask {

	// Context
	protected final Context context;
	
	// Ad State listener
	protected final AdStateListener adListener;
	
	// Configuration used to prepare the Ad request properly
	protected final AdRequestConfig config;
	
	// Placement's configuration 
	protected final PlacementConfig placement;
	
	/**
	 * Always wrapped in an AdEventListenerWrapper by the constructor, so it is never the raw
	 * listener passed in.
	 */
	protected final AdEventListener eventListener;
	
	// Ad type sent with the request
	protected AdType adType;
	
	// Error message if an error has occurred. Null otherwise
	protected String errorMessage = null;

	public AdRequestTask(Context context, AdStateListener adListener, AdRequestConfig config, PlacementConfig placement,
			AdEventListener eventListener, AdType adType) {
		this.context = context;
		this.adListener = adListener;
		this.config = config;
		this.placement = placement;
		// The listener passed in is wrapped here rather than stored directly.
		this.eventListener = new AdEventListenerWrapper(eventListener);
		this.adType = adType;
	}

	/**
	 * Start the async request
	 */
	public void start(){
		// The request runs on a new background thread, and its result is posted to the main looper
		// so onResult always runs on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Blocking network work belongs here, never in onResult.
				final Boolean result = requestAd();
				new Handler(Looper.getMainLooper()).post(new Runnable() {
	                public void run() {
	                	onResult(result);
	                }
	            });
			}
		}).start();
	}
	
	/**
	 * Prepare the request and send it
	 * @return
	 * 		Result - true for success, false otherwise
	 */
	protected Boolean requestAd() {
		// If prepareRequest returns null, sendRequest receives null and must handle it.
		Object preparedAdRequest = prepareRequest();
		return sendRequest(preparedAdRequest);
	}
	
	/**
	 * Prepare the actual request object used by the sendRequest method.
	 * The actual object class is determined by its sub-class.
	 */
	protected abstract Object prepareRequest();
	
	/**
	 * Send the AdRequest, and parse it if needed, the actual object type is determined by the sub-class.
	 * 
	 * @param preparedAdRequest
	 * 		The prepared AdRequest as returned from the prepareRequest() method
	 * @return
	 * 		true if loaded successfully, false otherwise.
	 */
	protected abstract boolean sendRequest(Object preparedAdRequest);
	
	
	/**
	 * Handle the result of the AdRequest, in the UI Thread.
	 * 
	 * @param result
	 * 		True for success, false for failure
	 */
	protected void onResult(Boolean result) {
		// The state is set before the failure callback, so a listener reacting to the failure
		// already sees UN_INITIALIZED.
		setAdState(result);
		if (!result) {
			// The error message is copied only on failure; on success the listener's previous
			// message is left as is.
			adListener.setErrorMessage(errorMessage);
			eventListener.onFailedToReceiveAd(adListener);
		}
	}
	
	/**
	 * Set the new AdState on the adLiestener provided
	 * @param result
	 */
	protected void setAdState(Boolean result) {
		// A failed request resets the listener to UN_INITIALIZED rather than to a separate error
		// state.
		adListener.setState(result ? AdState.READY : AdState.UN_INITIALIZED);
	}
	
	/**
	 * Build AdRequestData object
	 * 
	 * @return
	 */
	protected AdRequestData buildAdRequest() {
		// Returns null only when the device hash or initialization fails; subclasses must check
		// for null before adding fields.
		AdRequestData adRequestData = new AdRequestData();
		try {
			String deviceHash = SdkUtils.getDeviceHash(context);
			adRequestData.initialize(context, config, adType, deviceHash);
		} catch (Exception e) {
			return null;
		}
		
		// A failure while filling application or config details is reported but not fatal, so the
		// request still goes out with whatever was filled.
		try {
			adRequestData.fillApplicationDetails(context, placement); // fill details
			adRequestData.fillConfigDetails(context, config);
		} catch (Exception e) {
			ErrorReporter.report(context, ErrorType.EXCEPTION,
					"BaseService.GetAdRequest - fillApplicationDetails failed", e.getMessage(), "");
		}
		
		return adRequestData;
	}
}
