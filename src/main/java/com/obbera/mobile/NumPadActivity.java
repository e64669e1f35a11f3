package com.obbera.mobile;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.mobile.adapters.ProfileFragment;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Recharge page: the code of a prepaid card is typed on a keypad and sent to the server, which
 * adds the card's value to the balance.
 */
public class NumPadActivity extends Activity {

	static final int[] DIGIT_IDS = {R.id.num0, R.id.num1, R.id.num2, R.id.num3, R.id.num4,
			R.id.num5, R.id.num6, R.id.num7, R.id.num8, R.id.num9};

	SharedPreferences prefs;
	TextView codeView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_num_pad);
		prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		codeView = findViewById(R.id.card_code);

		for (int i = 0; i < DIGIT_IDS.length; i++) {
			final String digit = String.valueOf(i);
			findViewById(DIGIT_IDS[i]).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					codeView.append(digit);
				}
			});
		}
		findViewById(R.id.num_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeView.getText().toString();
				if (code.length() > 0)
					codeView.setText(code.substring(0, code.length() - 1));
			}
		});
		Button submitButton = findViewById(R.id.num_submit);
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = codeView.getText().toString();
				if (code.equals(""))
					return;
				if (AppUtils.isNetworkConnected(NumPadActivity.this))
					new PrepaidCardTask().execute(code);
				else
					AppUtils.showNotConnectedDialog(NumPadActivity.this);
			}
		});
	}

	/**
	 * Sends the card code; a known card raises the balance, which the profile shows on return.
	 */
	class PrepaidCardTask extends AsyncTask<String, Void, Void> {
		int responseCode = 0;
		String responseBody = "";
		Dialog progressDialog = AppUtils.showSlowLoadingDialog(NumPadActivity.this);

		@Override
		protected Void doInBackground(String... args) {
			try {
				Map<String, Object> params = new LinkedHashMap<>();
				params.put("auth", prefs.getString("auth", ""));
				params.put("card_number", args[0]);
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (postData.length() != 0) postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.usePrepaidCardUrl).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setConnectTimeout(AppConfig.timeoutMillis);
				conn.setReadTimeout(AppConfig.timeoutMillis);
				conn.getOutputStream().write(postData.toString().getBytes("UTF-8"));
				responseCode = conn.getResponseCode();
				InputStream is = new BufferedInputStream(responseCode == 200 ? conn.getInputStream() : conn.getErrorStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null)
					sb.append(line);
				responseBody = sb.toString();
				is.close();
			} catch (Exception ex) {
				Log.v("PrepaidCardTask", "" + ex.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			try {
				if (responseCode == 200 || responseCode == 400) {
					JSONObject json = new JSONObject(responseBody);
					if (responseCode == 200 && !json.getString("status").equals("Failed")) {
						if (!json.isNull("balance"))
							prefs.edit().putString("balance", json.getString("balance")).commit();
						ProfileFragment.reloadOnResume = true;
						Toast.makeText(NumPadActivity.this, json.getString("msg"), Toast.LENGTH_LONG).show();
						finish();
					} else {
						AppUtils.showWrongCodeDialog(NumPadActivity.this);
					}
				} else if (responseCode == 401) {
					AppUtils.showRegistrationDialog(NumPadActivity.this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
				} else if (responseCode == 203) {
					AppUtils.openSplashScreen(NumPadActivity.this);
				} else if (responseCode == 500) {
					AppUtils.showNoticeDialog(NumPadActivity.this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
				} else {
					AppUtils.showNotConnectedDialog(NumPadActivity.this);
				}
			} catch (Exception e) {
				Log.v("PrepaidCardTask", "" + e.getMessage());
			}
		}
	}
}
