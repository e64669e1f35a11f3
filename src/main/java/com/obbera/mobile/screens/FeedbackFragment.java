/*
 * Lets the user send a rating and a short text as feedback. Radio buttons set a rating code ("1"
 * like, "2" awesome, "3" dislike; "0" means none chosen). Submit checks the network, requires text
 * or a rating, and starts a FeedbackTask that reports back through onResponse, which maps the HTTP
 * status to a dialog. The screen view and the fragment's start and stop are also reported to
 * Google Analytics.
 */
package com.obbera.mobile.screens;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.ApplicationClass;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.network.FeedbackTask;
import com.obbera.network.ResponseListener;

import java.net.HttpURLConnection;

public class FeedbackFragment extends Fragment  implements ResponseListener{
	
	/**
	 * Both fields read the same preferences file.
	 */
	SharedPreferences appPrefs;
	SharedPreferences userPrefs;
	
	RadioGroup ratingGroup;
	RadioButton likeButton;
	RadioButton awesomeButton;
	RadioButton dislikeButton;
	
	EditText titleInput;
	Button submitButton;
	String titleText;
	/**
	 * Reset to "0" on each new view and after a successful send; the submit check treats "0" as no
	 * rating.
	 */
	String rating = "0";
	String  lastTitle;
	Tracker analyticsTracker;

	
	@Override
	public void onStart() {
		
		super.onStart();
	    // Activity start and stop reporting follow this fragment's onStart and onStop, not the
	    // host activity's.
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStart(getActivity());
	    
	}
	@Override
	public void onStop() {
		 
		super.onStop();
	    GoogleAnalytics.getInstance(getActivity()).reportActivityStop(getActivity());
	    
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) 
	{
		View rootView	= inflater.inflate(R.layout.fragment_feedback, container, false);
		

		((MainActivity)getActivity()).setActionBarTitle(getResources().getString(R.string.feedback));
		 // A screen-view hit is sent every time the view is created, including on return to this
		 // screen.
		 analyticsTracker = ((ApplicationClass)getActivity().getApplication()).getTracker(ApplicationClass.TrackerId.APP_TRACKER);
		 analyticsTracker.setScreenName("FragmentFeedback");
		 analyticsTracker.send(new HitBuilders.ScreenViewBuilder().build());
		 
		 appPrefs	= getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
		userPrefs	= getActivity().getSharedPreferences(AppConfig.preferencesName, 0);
		String language = appPrefs.getString(AppConfig.languagesKey, "");
		rating = "0";
		ratingGroup	=	(RadioGroup) rootView.findViewById(R.id.radioGroup);
		likeButton	=	(RadioButton) rootView.findViewById(R.id.like);
		awesomeButton	=	(RadioButton) rootView.findViewById(R.id.awsome);
		dislikeButton	=	(RadioButton) rootView.findViewById(R.id.dislike);
		titleInput	=	(EditText) rootView.findViewById(R.id.feedback_title);
		

		submitButton	=	(Button) rootView.findViewById(R.id.submit);
		
		// Only the checked button gets its selected drawable, and the other two are reset, so
		// exactly one looks selected after any change.
		ratingGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
			
							switch (checkedId) {
							case R.id.dislike:
								
								likeButton.setBackgroundResource(R.drawable.like);;
								awesomeButton.setBackgroundResource(R.drawable.awsome);;
								dislikeButton.setBackgroundResource(R.drawable.dislike_selected);
								rating = "3";
								break;
							case R.id.like:
								
								likeButton.setBackgroundResource(R.drawable.like_selected);
								awesomeButton.setBackgroundResource(R.drawable.awsome);;
								dislikeButton.setBackgroundResource(R.drawable.dislike);
								rating = "1";
								break;
							case R.id.awsome:
								
								likeButton.setBackgroundResource(R.drawable.like);;
								awesomeButton.setBackgroundResource(R.drawable.awsome_selected);
								dislikeButton.setBackgroundResource(R.drawable.dislike);
								rating = "2";
								break;
							default:
								break;
							}
					
				
			}
		});
		submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The text is taken at click time; a later edit does not change what was checked.
				titleText = titleInput.getText().toString();
				Log.v("FeedBackTitle",""+titleInput.getText().toString());
				Log.v("Rating",""+rating.toString());
		// When offline, the Wi-Fi dialog is shown and the fields are not validated.
		if(AppUtils.isNetworkConnected(getActivity()))
				{
					
					
           // The send is blocked only when both are empty, so a rating alone (text "") or text
           // alone (rating "0") is sent; text of only spaces is not "" and passes.
           if(titleText.equals("") && rating.equals("0"))
		   {
			  showAlertDialog(getActivity(), getResources().getString(R.string.uh_oh),getResources().getString(R.string.fill_feilds));
		   }
           else
           {
        	   // A new task is made for each click, and the arguments go in the order rating, then
        	   // text.
        	   FeedbackTask task =	new FeedbackTask(getActivity(),FeedbackFragment.this);
				task.execute(rating, titleInput.getText().toString());

           }
        	  }
        	 else
				AppUtils.showWifiFirstAccessDialog(getActivity());
				 	
				  }
		});
		
		
		return rootView;
	}
	@Override
	public void onResponse(String FromClass,int status, String jsonResponse)
	{
		// Responses tagged with other task names are ignored.
		boolean isfeedbackTask = FromClass.equals(FeedbackTask.TASK_NAME);
		
		try
		{
			
// ******************	SEND DEVICE FEEDBACK *******************//						
			if (isfeedbackTask)
			{
				// On 200 the confirmation dialog opens and the text and stored rating are cleared
				// so the next send starts fresh.
				if (status == HttpURLConnection.HTTP_OK)
				{
					Log.v("FeedBackCall onTaskCompleted Success", "status: "+status);
					showMessageDialog(getActivity(), getResources().getString(R.string.feedback_title), getResources().getString(R.string.feedback_subtitle));
					titleInput.setText("");
					rating = "0";
				}
				else if (status == HttpURLConnection.HTTP_UNAUTHORIZED)
				{
					AppUtils.showRegistrationDialog(getActivity(), getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
				}
				else if (status == HttpURLConnection.HTTP_INTERNAL_ERROR)
				{
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				}
				else if (status == 203)
				{
					// Status 203 sends the user back to the splash screen.
					AppUtils.openSplashScreen(getActivity());
				}
				else if (status == HttpURLConnection.HTTP_BAD_REQUEST)
				{
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				}
				else
				{   
					AppUtils.showNoticeDialog(getActivity(), getResources().getString(R.string.not_connected), getResources().getString(R.string.please_go_to_settings_and_connect));
				}	
			}	

		} 
		catch (Exception e) 
		{
			// Exceptions from building the dialogs are logged and swallowed, so a late or failed
			// response does not crash the screen.
			Log.v("Exception", "" + e.getMessage());
		}
	}
	
	
	/**
	 * A success dialog: the cancel button is hidden, and confirm switches MainActivity to section
	 * 0 and then dismisses. Inflating with a null parent is why the lint warning is suppressed.
	 */
	@SuppressLint("InflateParams")
	public void showMessageDialog(Context con, String Title, String Message){
		
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(con);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		// Set after show, so back or an outside tap cannot close it; only confirm does.
		alertDialog.setCancelable(false);
		TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);
		
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		final	Button cancel = (Button) dialogView.findViewById(R.id.cancel);
				cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
				confirmation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((MainActivity)getActivity()).showSection(0);
						alertDialog.dismiss();

					}

				});
		
		ServiceName.setText(Title);
		Question.setText(Message);
	}
	

	/**
	 * Uses the same layout as showMessageDialog but stays cancelable, and confirm only dismisses,
	 * leaving the user on this screen.
	 */
	@SuppressLint("InflateParams")
	public void showAlertDialog(Context con, String Title, String Message){

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(con);
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView.findViewById(R.id.icon_type_description);

		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		final	Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
		confirmation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alertDialog.dismiss();

			}

		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	
}
