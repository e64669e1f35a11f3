/*
 * Static helpers shared by the app's activities: they build and show dialogs, start the
 * video-player and other screens, and read device, network and package information. The
 * loading-dialog builders return the Dialog they show so the caller can dismiss it later. The
 * alert builders return nothing and close themselves from their button handlers; some also finish
 * the calling activity, kill the process or restart the task. Persistent state lives only in the
 * SharedPreferences file named by AppConfig.preferencesName: the stored language feeds
 * setLanguage, the stored mobile version drives isUpdateAvailable and getApkFileName, and
 * registration clears the saved phone number. Installing an update uses getDownloadDirectory and
 * getApkFileName to find the file, then hasSameSignature, before any installer is started.
 */
package com.obbera.classes;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbera.model.Video;
import com.obbera.mobile.MainActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.RegistrationActivity;
import com.obbera.mobile.SplashScreenActivity;
import com.obbera.mobile.VideoPlayerEXOActivity;
import com.obbera.mobile.VideoPlayerEXOWatchNow;

import java.io.File;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * All methods are static and the class holds no fields, so each call works only from its
 * arguments, system services and stored preferences.
 */
public class AppUtils {

	/**
	 * Builds a path under the external storage root: the root, then "/", then AppConfig.appName,
	 * then "/". The result always ends in a slash, so callers can append a file name directly. The
	 * directory is not created here, so callers must create it before writing into it.
	 */
	public static String getAppStoragePath(Context context) throws Exception {
		String DirPath = android.os.Environment.getExternalStorageDirectory()
				.getAbsolutePath()
				+ "/" + AppConfig.appName + "/";
		return DirPath;
	}

	@SuppressLint("InflateParams")
	public static Dialog showAnimatedLoadingDialog(Context activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		// The window is 120 px narrower and 140 px shorter than the screen, in raw pixels rather
		// than dp. For example, a 1080x1920 display yields a 960x1780 dialog.
		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		// A fresh LayoutParams object is filled in, so only gravity, width and height are chosen
		// here before it is applied to the window.
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		// A transparent window background lets only the layout content show, without the default
		// dialog frame behind it.
		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// The content view must be set before the findViewById call below. Otherwise the executing
		// ImageView would be null, and the setVisibility call after the try block would throw.
		dialog.setContentView(R.layout.executing_dialog);
		dialog.setCancelable(false);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
				.findViewById(R.id.executing);

		// Each frame is cast to BitmapDrawable. If a resource is not a bitmap, the
		// ClassCastException lands in the catch and is logged, and the dialog still appears, only
		// without animation.
		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b14);

			// 14 frames at 100 ms each give a 1.4 s cycle, and setOneShot(false) makes that cycle
			// repeat indefinitely.
			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(frame1, 100);
			animation.addFrame(frame2, 100);
			animation.addFrame(frame3, 100);
			animation.addFrame(frame4, 100);
			animation.addFrame(frame5, 100);
			animation.addFrame(frame6, 100);
			animation.addFrame(frame7, 100);
			animation.addFrame(frame8, 100);
			animation.addFrame(frame9, 100);
			animation.addFrame(frame10, 100);
			animation.addFrame(frame11, 100);
			animation.addFrame(frame12, 100);
			animation.addFrame(frame13, 100);
			animation.addFrame(frame14, 100);
			animation.setOneShot(false);

			// setBackground exists only from API 16 (Jelly Bean), so older devices use the
			// deprecated setBackgroundDrawable, which has the same effect.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				executingView.setBackground(animation);
			else
				executingView.setBackgroundDrawable(animation);
			// The animation is started only after it has been attached to the view as its
			// background.
			animation.start();
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		// This runs even after an animation failure, so the image view is always shown.
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showVodPlayerLoadingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.executing_dialog_vod_player);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(true);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
				.findViewById(R.id.executing);

		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b8);

			// 8 frames at 100 ms each give a 0.8 s cycle, repeating indefinitely.
			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(frame1, 100);
			animation.addFrame(frame2, 100);
			animation.addFrame(frame3, 100);
			animation.addFrame(frame4, 100);
			animation.addFrame(frame5, 100);
			animation.addFrame(frame6, 100);
			animation.addFrame(frame7, 100);
			animation.addFrame(frame8, 100);
			animation.setOneShot(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				executingView.setBackground(animation);
			else
				executingView.setBackgroundDrawable(animation);
			animation.start();
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showVodPlayerBlockingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.executing_dialog_vod_player);
		dialog.setCancelable(false);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
						.findViewById(R.id.executing);

		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b14);

			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(frame1, 100);
			animation.addFrame(frame2, 100);
			animation.addFrame(frame3, 100);
			animation.addFrame(frame4, 100);
			animation.addFrame(frame5, 100);
			animation.addFrame(frame6, 100);
			animation.addFrame(frame7, 100);
			animation.addFrame(frame8, 100);
			animation.addFrame(frame9, 100);
			animation.addFrame(frame10, 100);
			animation.addFrame(frame11, 100);
			animation.addFrame(frame12, 100);
			animation.addFrame(frame13, 100);
			animation.addFrame(frame14, 100);
			animation.setOneShot(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				executingView.setBackground(animation);
			else
				executingView.setBackgroundDrawable(animation);
			animation.start();
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showSlowLoadingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.executing_dialog);
		dialog.setCancelable(false);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
				.findViewById(R.id.executing);

		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b14);

			// 14 frames at 200 ms each give a 2.8 s cycle, twice the length of the other 14-frame
			// dialogs.
			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(frame1, 200);
			animation.addFrame(frame2, 200);
			animation.addFrame(frame3, 200);
			animation.addFrame(frame4, 200);
			animation.addFrame(frame5, 200);
			animation.addFrame(frame6, 200);
			animation.addFrame(frame7, 200);
			animation.addFrame(frame8, 200);
			animation.addFrame(frame9, 200);
			animation.addFrame(frame10, 200);
			animation.addFrame(frame11, 200);
			animation.addFrame(frame12, 200);
			animation.addFrame(frame13, 200);
			animation.addFrame(frame14, 200);
			animation.setOneShot(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				executingView.setBackground(animation);
			else
				executingView.setBackgroundDrawable(animation);
			animation.start();
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showHiddenLoadingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.executing_dialog);
		dialog.setCancelable(true);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
				.findViewById(R.id.executing);

		try {

			// The view is hidden inside the try block and made visible again after it, so it ends
			// up shown with whatever background the layout itself defines.
			executingView.setVisibility(View.GONE);
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	@SuppressLint("InflateParams")
	public static Dialog showLoadingDialog(Activity activity) {
		Dialog dialog = new Dialog(activity);

		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		int new_width = activity.getResources().getDisplayMetrics().widthPixels - 120;
		int new_height = activity.getResources().getDisplayMetrics().heightPixels - 140;

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
		wlp.gravity = Gravity.CENTER;
		wlp.height = new_height;
		wlp.width = new_width;
		window.setAttributes(wlp);

		dialog.getWindow()
				.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.setContentView(R.layout.executing_dialog);
		dialog.setCancelable(true);
		dialog.show();

		final ImageView executingView = (ImageView) dialog
				.findViewById(R.id.executing);

		try {
			BitmapDrawable frame1 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b1);
			BitmapDrawable frame2 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b2);
			BitmapDrawable frame3 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b3);
			BitmapDrawable frame4 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b4);
			BitmapDrawable frame5 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b5);
			BitmapDrawable frame6 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b6);
			BitmapDrawable frame7 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b7);
			BitmapDrawable frame8 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b8);
			BitmapDrawable frame9 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b9);
			BitmapDrawable frame10 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b10);
			BitmapDrawable frame11 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b11);
			BitmapDrawable frame12 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b12);
			BitmapDrawable frame13 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b13);
			BitmapDrawable frame14 = (BitmapDrawable) ContextCompat
					.getDrawable(activity, R.drawable.b14);

			AnimationDrawable animation = new AnimationDrawable();
			animation.addFrame(frame1, 100);
			animation.addFrame(frame2, 100);
			animation.addFrame(frame3, 100);
			animation.addFrame(frame4, 100);
			animation.addFrame(frame5, 100);
			animation.addFrame(frame6, 100);
			animation.addFrame(frame7, 100);
			animation.addFrame(frame8, 100);
			animation.addFrame(frame9, 100);
			animation.addFrame(frame10, 100);
			animation.addFrame(frame11, 100);
			animation.addFrame(frame12, 100);
			animation.addFrame(frame13, 100);
			animation.addFrame(frame14, 100);
			animation.setOneShot(false);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
				executingView.setBackground(animation);
			else
				executingView.setBackgroundDrawable(animation);
			animation.start();
		} catch (Exception e1) {
			Log.e("Error: Anim", "" + e1.getMessage());
		}
		executingView.setVisibility(View.VISIBLE);

		return dialog;
	}

	/**
	 * Opens the EXO player for a single video. vid.isTrailer must be non-null. Only the exact
	 * value "1" adds the isTrailer extra.
	 */
	public static void startVideoPlayer(Context con, String ServiceId, Video vid) {
		// The bundle carries only the trailer marker, and putExtras merges it into the intent's
		// other extras.
		Bundle b = new Bundle();
		Intent intent = new Intent(con, VideoPlayerEXOActivity.class);
		intent.putExtra("serviceid", ServiceId);
		intent.putExtra("videoname", vid.name);
		intent.putExtra("videoid", vid.videoId);
		if (vid.isTrailer.equals("1")) {
			b.putString("isTrailer", "isTrailer");
			intent.putExtras(b);
		}
		Log.v("serviceid", ServiceId);
		Log.v("videoname", vid.name);

		con.startActivity(intent);
	}

	/**
	 * Always marks playback as a trailer. Unlike startVideoPlayer, it sends no videoname extra.
	 */
	public static void startTrailerPlayer(Context con, String ServiceId, String VideoId) {
		Bundle b = new Bundle();
		Intent intent = new Intent(con, VideoPlayerEXOActivity.class);
		intent.putExtra("serviceid", ServiceId);
		intent.putExtra("videoid", VideoId);
		b.putString("isTrailer", "isTrailer");
		intent.putExtras(b);

		con.startActivity(intent);
	}

	/**
	 * from_bundle is sent as a string extra only when it is true, so false is expressed by the key
	 * being absent.
	 */
	public static void startWatchNowPlayer(Context con, String ServiceId, boolean from_bundle) {
		Intent intent = new Intent(con, VideoPlayerEXOWatchNow.class);
		intent.putExtra("serviceid", ServiceId);
		if(from_bundle){
			intent.putExtra("from_bundle", "from_bundle");
			Log.v("from_bundle", "from_bundle");
		}

		Log.v("serviceid", ServiceId);

		con.startActivity(intent);
	}


	@SuppressLint("InflateParams")
	public static void showWifiFirstAccessDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.wifi_first_access,
				null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView title = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView msg = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setText(R.string.ok);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				activity.finish();
			}
		});

		title.setText(R.string.Connection_failure_title);
		msg.setText(R.string.Connection_failure_subtitle);
	}

	@SuppressLint("InflateParams")
	public static void showPurchaseConfirmationDialog(final Activity activity,
			String Title, String Message) {
		// The stored language is applied before inflation, so the layout and the OK label resolve
		// in that locale. An empty stored value leaves the current locale unchanged.
		SharedPreferences pref = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		setLanguage(pref.getString(AppConfig.languagesKey, ""), activity);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		// Outside touches are ignored, but back press still closes the dialog.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		// The layout's second button is hidden so that only the confirm action remains.
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	@SuppressLint("InflateParams")
	public static void showPurchaseConfirmationExitDialog(final Activity activity,

			String Title, String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();

		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		 cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The dialog is dismissed before the process is killed. Because the dialog stays
				// cancelable, back press or an outside touch closes it without ending the process.
				alertDialog.dismiss();
				//killing background process
				android.os.Process.killProcess(android.os.Process.myPid());

			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	/**
	 * Stores only the seconds field of the current time, a value from 0 to 59, not a full
	 * timestamp; at 10:15:42 the saved refreshtime is 42. commit writes synchronously, so the
	 * value is stored by the time the method returns.
	 */
	public static void saveRefreshTime(Context con) {
		SharedPreferences pref = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = pref.edit();
		int seconds = Calendar.getInstance().get(Calendar.SECOND);
		ed.putInt("refreshtime", seconds);
		ed.commit();
	}

	public static boolean isNetworkConnected(Context con) {
		con.getApplicationContext();
		// The connectivity service is looked up through the application context rather than the
		// caller's context.
		ConnectivityManager cm = (ConnectivityManager) con.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		// Returns true only when an active network exists and reports itself connected. With no
		// active network, getActiveNetworkInfo returns null and the result is false.
		if (netInfo != null && netInfo.isConnected()) {
			return true;
		}
		return false;
	}

	@SuppressLint("InflateParams")
	public static void showChannelErrorDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.exoplayer_channel_error_alertdialoge, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				activity.finish();
			}
		});
		PopupTitle.setText(R.string.error);
		Message.setText(R.string.something_goes_wrong);
	}

	@SuppressLint("InflateParams")
	public static void showServerIssueDialog(final Activity activity) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.first_access_server_issue, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.error);
		Message.setText(R.string.please_try_again_later);
	}

	@SuppressLint("InflateParams")
	public static void showNotConnectedDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.wifi_first_access, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.cancel);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.not_connected);
		Message.setText(R.string.please_go_to_settings_and_connect);
	}

	@SuppressLint("InflateParams")
	public static void showNoPurchasedEpisodesDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.first_access_server_issue, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				activity.finish();
			}
		});

		PopupTitle.setText(R.string.warning);
		Message.setText(R.string.no_purchased_episodes);
	}

	@SuppressLint("InflateParams")
	public static void showConfirmationDialog(final Activity activity,
			String Title, String Message
	) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	@SuppressLint("InflateParams")
	public static void showOfflineModeDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.wifi_second_access, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView m = (TextView) dialogView.findViewById(R.id.name);
		final Button cancel = (Button) dialogView
				.findViewById(R.id.cancel);
		cancel.setText(R.string.ok);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				activity.finish();
			}
		});

		final Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.stay_offline);

		// The stay-offline button is hidden right after being labelled, so the user sees only the
		// OK button.
		confirmation.setVisibility(View.GONE);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// This handler finishes the current activity and reopens MainActivity with
				// offlinemode set to "notconnected", dismissing the dialog last.
				activity.finish();
				Intent i = new Intent(activity, MainActivity.class);
				Bundle b = new Bundle();
				b.putString("offlinemode", "notconnected");
				i.putExtras(b);
				activity.startActivity(i);
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.not_connected);
		m.setText(R.string.please_go_to_settings_and_connect);
	}

	@SuppressLint("InflateParams")
	public static void showRegistrationDialog(final Activity activity,
			String Title, String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCancelable(false);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();

				// clear the saved phone number
				SharedPreferences pref = activity.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = pref.edit();
				// The emptied phone number is committed synchronously before RegistrationActivity
				// starts, so the new screen reads the cleared value.
				editor.putString("phonenumb", "");
				editor.commit();

				Intent i = new Intent(activity, RegistrationActivity.class);
				// NEW_TASK combined with CLEAR_TASK removes every existing activity in the task,
				// leaving RegistrationActivity at the root of a fresh stack.
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_CLEAR_TASK);
				activity.startActivity(i);
				activity.finish();
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	@SuppressLint("InflateParams")
	public static void showMessageDialog(final Activity activity, String Title,
			String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	@SuppressLint("InflateParams")
	public static void showNoticeDialog(final Activity activity, String Title,
			String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	/**
	 * Returns true when a version string is stored and differs in any way from the installed
	 * versionName, and false when nothing is stored. The comparison is plain string equality, so a
	 * stored "2.0" against an installed "2.1" also counts as available.
	 */
	public static boolean isUpdateAvailable(Context con) {
		SharedPreferences pref = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		String VersionNumber = pref.getString(AppConfig.mobileVersionKey, null);
		if (VersionNumber != null) {
			if (!VersionNumber.equals(getPackageInfo2(con).versionName)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Builds the update file name from the stored version: "3.4" gives "iptv3.4.apk". When nothing
	 * is stored, string concatenation turns the null into "iptvnull.apk".
	 */
	public static String getApkFileName(Context con) {
		SharedPreferences prefs = con.getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		String VersionNumber = prefs.getString(AppConfig.mobileVersionKey, null);
		String apkfile = "iptv" + VersionNumber + ".apk";
		return apkfile;
	}

	/**
	 * Hands the downloaded APK to the system installer through ACTION_VIEW, but only after
	 * hasSameSignature accepts the file. Otherwise it logs the mismatch and returns without
	 * starting any activity.
	 */
	public static void installApk(Context con) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File apkfile = new File(getDownloadDirectory(), getApkFileName(con));
		if (!hasSameSignature(con, apkfile)) {
			Log.e("installApk", "APK package or signature does not match this app");
			return;
		}
		// The package-archive MIME type tells the system to route the file to the package
		// installer.
		intent.setDataAndType(Uri.fromFile(apkfile),
				"application/vnd.android.package-archive");
		con.startActivity(intent);
	}

	/**
	 * Reads the package name and signatures straight from the file. A missing or unparseable file,
	 * absent signatures, or a package name other than this app's all yield false before the
	 * installed app is consulted.
	 */
	private static boolean hasSameSignature(Context con, File apkfile) {
		PackageManager pm = con.getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(),
				PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null
				|| !con.getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			// Arrays.equals compares the installed app's signatures with the archive's element by
			// element, so both the count and the order must match.
			Signature[] own = pm.getPackageInfo(con.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			return own != null && Arrays.equals(own, archive.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			// If this app's own package cannot be found, the result is also false.
			return false;
		}
	}

	/**
	 * Returns the external storage root plus "/Download/". The trailing slash lets installApk pass
	 * it as the parent directory alongside getApkFileName.
	 */
	public static String getDownloadDirectory() {
		return Environment.getExternalStorageDirectory().getAbsolutePath()
				+ "/Download/";
	}

	@SuppressLint("InflateParams")
	public static void showNoContentDialog(final Activity activity) {

		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.first_access_server_issue, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.finish();
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.no_content);
		Message.setText(R.string.no_content_body);
	}

	@SuppressLint("InflateParams")
	public static void showWrongCodeDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.band_time_code_activation, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		PopupTitle.setText(R.string.wrong_code);
		Message.setText(R.string.entered_wrong_code);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});
	}

	/**
	 * Returns the hardware address of the interface whose name matches interfaceName, ignoring
	 * case, or of the first listed interface when interfaceName is null. Each byte becomes two
	 * uppercase hex digits plus a colon, and the trailing colon is then removed. For example,
	 * bytes 00 1A 2B 3C 4D 5E give "00:1A:2B:3C:4D:5E".
	 */
	public static String getMacAddress(String interfaceName) {
		try {
			// Collections.list copies the enumeration into a list, and its order decides which
			// interface counts as first when no name is given.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface
					.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				if (interfaceName != null) {
					if (!intf.getName().equalsIgnoreCase(interfaceName))
						continue;
				}
				byte[] mac = intf.getHardwareAddress();
				// The first matching interface decides the result: if it has no hardware address,
				// an empty string is returned at once without looking at later interfaces.
				if (mac == null)
					return "";
				StringBuilder buf = new StringBuilder();
				for (int idx = 0; idx < mac.length; idx++)
					buf.append(String.format("%02X:", mac[idx]));
				// A zero-length address leaves the buffer empty, and this guard keeps deleteCharAt
				// from being called with index -1, so the result is "".
				if (buf.length() > 0)
					buf.deleteCharAt(buf.length() - 1);
				return buf.toString();
			}
		} catch (Exception ex) {
		}
		// null means that no interface matched or that enumeration threw. Callers therefore need
		// to handle both "" and null.
		return null;
	}

	/**
	 * Labels the telephony device ID with the radio type; for example, a GSM phone gives "GSM:
	 * IMEI=" followed by the ID. A null ID is first replaced by "not available", so every branch
	 * produces text.
	 */
	public static String getDeviceInfo(TelephonyManager phonyManager) {
		String s = "";
		String id = phonyManager.getDeviceId();

		if (id == null) {
			id = "not available";
		}

		int phoneType = phonyManager.getPhoneType();

		switch (phoneType) {
		case TelephonyManager.PHONE_TYPE_NONE:
			s = "NONE: " + id;
			break;

		case TelephonyManager.PHONE_TYPE_GSM:
			s = "GSM: IMEI=" + id;
			break;

		case TelephonyManager.PHONE_TYPE_CDMA:
			s = "CDMA: MEID/ESN=" + id;
			break;

		default:
			s = "UNKNOWN: ID=" + id;
			break;
		}
		return s;
	}

	/**
	 * Tries identifiers in a fixed order: Wi-Fi MAC address, Bluetooth address, telephony device
	 * ID, then Settings.Secure.ANDROID_ID. Exceptions in the first two steps are swallowed so that
	 * the next source is still tried.
	 */
	public static String getDeviceIdentifier(Context context) {
		String m_bluetoothAdd = null;
		try {
			WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wInfo = wifiManager.getConnectionInfo();
			String macAddress = wInfo.getMacAddress();
	        // An empty string or 02:00:00:00:00:00 is treated as unavailable, and the method falls
	        // through to the next source.
	        if (macAddress != null && !macAddress.equals("") && !macAddress.equals("02:00:00:00:00:00")) {
	        	return macAddress;
	        } 
	        
		} catch (Exception e) {
		}
		try {
			// getDefaultAdapter returns null on devices without Bluetooth. The
			// NullPointerException from getAddress is then caught, and the method moves on to
			// telephony.
			BluetoothAdapter m_BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	        m_bluetoothAdd = m_BluetoothAdapter.getAddress();
	        if (m_bluetoothAdd != null && !m_bluetoothAdd.equals("") && !m_bluetoothAdd.equals("02:00:00:00:00:00")) {
	        	return m_bluetoothAdd;
			}
	        
		} catch (Exception e) {
		}
        	String identifier = null;
	        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	        try {
	        	// Only SecurityException is caught here, which is what getDeviceId throws without
	        	// the phone-state permission. A null TelephonyManager leaves the identifier null.
	        	if (tm != null) identifier = tm.getDeviceId();
	        } catch (SecurityException e) {
	        }
	        // ANDROID_ID is the last fallback, used when the device ID is null or empty, and its
	        // value is returned as is.
	        if (identifier == null || identifier .length() == 0) identifier = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
	        return identifier;
	}

	@SuppressLint("InflateParams")
	public static void showWifiNotConnectedDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(R.layout.wifi_first_access,
				null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();

		TextView title = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView msg = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setText(R.string.ok);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		title.setText(R.string.not_connected);
		msg.setText(R.string.please_go_to_settings_and_connect);
	}

	@SuppressLint("InflateParams")
	public static void showGoogleServicesUpdateDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.optional_update_available_layout, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCancelable(true);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Message = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.skip);
		Button confirmation = (Button) dialogView.findViewById(R.id.confirmed);
		cancel.setVisibility(View.VISIBLE);
		confirmation.setText(R.string.update);
		cancel.setText(R.string.cancel);
		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				alertDialog.dismiss();
			}
		});
		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				try {
					// The market scheme opens the Play Store app. If no activity handles it, the
					// https page is opened instead, and in both cases the calling activity is then
					// finished.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri
							.parse("market://details?id=" + "com.google.android.gms")));
				} catch (ActivityNotFoundException anfe) {
					activity.startActivity(new Intent(
							Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id="
									+ "com.google.android.gms")));
				}
				activity.finish();
			}
		});

		PopupTitle.setText(R.string.update_google_services_title);
		Message.setText(R.string.update_google_services_subtitle);
	}

	/**
	 * Returns this app's PackageInfo, with its activities list filled by GET_ACTIVITIES. It
	 * returns null after logging when the package lookup fails, and isUpdateAvailable reads
	 * versionName from the result.
	 */
	public static PackageInfo getPackageInfo2(Context con) {
		PackageInfo pi = null;
		try {
			pi = con.getPackageManager().getPackageInfo(con.getPackageName(),
					PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			Log.e("yourTagHere", e.getMessage());
		}
		return pi;
	}

	public static boolean isScreenOn(PowerManager pm) {
		boolean isScreenOn = false;
		// isInteractive exists from API 20, so older versions fall back to the deprecated
		// isScreenOn, giving one boolean for both paths.
		if (android.os.Build.VERSION.SDK_INT >= 20) {
			// API 20
			Log.v("isScreenon", "isInteractive");
			isScreenOn = pm.isInteractive();
		} else {
			Log.v("isScreenon", "isScreenOn");
			isScreenOn = pm.isScreenOn();
		}
		return isScreenOn;
	}

	/**
	 * lang must be non-null, since equalsIgnoreCase is called on it, and an empty string changes
	 * nothing. Otherwise both the JVM default locale and the base context's resource configuration
	 * switch to that language. Later resource lookups and inflations then use it, while views
	 * already on screen keep their existing text.
	 */
	public static void setLanguage(String lang, Activity activity) {
		if (!lang.equalsIgnoreCase("")) {
			String languageToLoad = lang;
			Locale myLocale = new Locale(languageToLoad);
			Log.v("changeLang", lang);
			Locale.setDefault(myLocale);
			Configuration config = new Configuration();
			config.locale = myLocale;
			activity.getBaseContext().getResources()
					.updateConfiguration(config,
							activity.getBaseContext().getResources().getDisplayMetrics());
		}
	}

	/**
	 * On API 23 and above, adds the light-status-bar flag to the view's existing flags, giving
	 * dark status icons, and paints the bar white. On older versions nothing changes.
	 */
	public static void setLightStatusBar(View view, Activity activity) {
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int flags = view.getSystemUiVisibility();
			// OR-ing the flag keeps any other system UI flags already set on the view.
			flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
			view.setSystemUiVisibility(flags);
			activity.getWindow().setStatusBarColor(Color.WHITE);
		}
	}

	/**
	 * Restarts the app at the splash screen in a cleared task, so back navigation cannot return to
	 * earlier screens, and also finishes the caller.
	 */
	public static void openSplashScreen(Activity activity){
		Intent i = new Intent(activity, SplashScreenActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		activity.startActivity(i);
		activity.finish();
	}

	public static void showExitAllDialog(final Activity activity, String Title,
			String Message) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.showalertdialog_purchase_confirmation1, null);
		dialogBuilder.setView(dialogView);

		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.show();
		// The cancel settings are applied after show(), and they still take effect on the already
		// open dialog.
		alertDialog.setCancelable(false);

		alertDialog.setCanceledOnTouchOutside(false);

		TextView ServiceName = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView Question = (TextView) dialogView.findViewById(R.id.name);
		Button cancel = (Button) dialogView.findViewById(R.id.cancel);
		cancel.setVisibility(View.GONE);
		Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.ok);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(activity, MainActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("EXIT_ALL_POPUP_ACTIVITIES_IN_APP", true);
				activity.startActivity(intent);
			}
		});

		ServiceName.setText(Title);
		Question.setText(Message);
	}

	@SuppressLint("InflateParams")
	public static void showReadContactPermissionDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.wifi_second_access, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView m = (TextView) dialogView.findViewById(R.id.name);
		final Button cancel = (Button) dialogView
				.findViewById(R.id.cancel);
		cancel.setText(R.string.go_to_settings);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				// The package: URI selects this app's details page in system settings, and
				// NEW_TASK starts settings in a task of its own.
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});

		final Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.cancel);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.read_contact_permission_denied);
		m.setText(R.string.read_contact_requested_permission);
	}

	@SuppressLint("InflateParams")
	public static void showPhoneStatePermissionDialog(final Activity activity) {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		final View dialogView = inflater.inflate(
				R.layout.wifi_second_access, null);
		dialogBuilder.setView(dialogView);
		final AlertDialog alertDialog = dialogBuilder.create();
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();

		TextView PopupTitle = (TextView) dialogView
				.findViewById(R.id.icon_type_description);
		TextView m = (TextView) dialogView.findViewById(R.id.name);
		final Button cancel = (Button) dialogView
				.findViewById(R.id.cancel);
		cancel.setText(R.string.go_to_settings);

		cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + activity.getPackageName()));
				intent.addCategory(Intent.CATEGORY_DEFAULT);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				activity.startActivity(intent);
			}
		});

		final Button confirmation = (Button) dialogView
				.findViewById(R.id.confirmed);
		confirmation.setText(R.string.cancel);

		confirmation.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

		PopupTitle.setText(R.string.phone_state_permission_denied);
		m.setText(R.string.phone_state_requested_permission);
	}

}
