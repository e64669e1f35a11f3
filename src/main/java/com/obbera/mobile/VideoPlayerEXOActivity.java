/*
 * Hosts an ExoPlayer that plays a list of {video id, stream url} entries one at a time. onCreate
 * reads the ids from the intent and calls loadPlaylist, which here starts a ContentLinkTask; that
 * task's onPostExecute adds the single entry and calls startPlayback, and a subclass may override
 * loadPlaylist to fill the list itself. onPause saves a bookmark and releases the player, keeping
 * the window and position in resumeWindow and resumePosition, and onResume rebuilds the player
 * from them once the list is non-empty. When an entry ends the position is reset and the next
 * entry starts, and server failures are turned into dialogs by showFailure.
 */
package com.obbera.mobile;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.obbera.classes.AppConfig;
import com.obbera.classes.AppUtils;
import com.obbera.network.ResponseListener;
import com.obbera.network.SaveVideoBookmarkTask;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Plays one video of a service, or a trailer: the video's stream link is asked from the server. The
 * position is saved as a bookmark on leaving (not for a trailer).
 */
public class VideoPlayerEXOActivity extends AppCompatActivity implements ExoPlayer.EventListener, ResponseListener {

	/**
	 * Static, so every instance shares one meter; it is given both to the adaptive track selection
	 * and to the data source factory, so bandwidth measured while loading drives the choice of
	 * track.
	 */
	private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

	SharedPreferences prefs;
	String serviceId = "", videoId = "";
	boolean isTrailer = false;
	SimpleExoPlayerView playerView;
	SimpleExoPlayer player;
	DefaultTrackSelector trackSelector;
	DataSource.Factory dataSourceFactory;
	/**
	 * Created along with the activity on the main thread, so media source events are posted back
	 * to that thread.
	 */
	Handler eventHandler = new Handler();
	/** Entries {video id, stream url}; one entry for a single video. */
	ArrayList<String[]> playlist = new ArrayList<String[]>();
	/**
	 * Index into playlist of the entry playing; it must stay below playlist.size() whenever
	 * startPlayback or saveBookmark run.
	 */
	int currentIndex = 0;
	/**
	 * Window and position kept by releasePlayer; INDEX_UNSET means the next start uses the default
	 * position, as after resetPlaybackPosition.
	 */
	int resumeWindow = C.INDEX_UNSET;
	long resumePosition = C.TIME_UNSET;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_player_exo);
		prefs = getSharedPreferences(AppConfig.preferencesName, Context.MODE_PRIVATE);
		playerView = findViewById(R.id.player_view);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			serviceId = extras.getString("serviceid", "");
			videoId = extras.getString("videoid", "");
			// Only the key's presence counts and its value is ignored, so any extra named
			// isTrailer turns bookmarks off.
			isTrailer = extras.containsKey("isTrailer");
		}
		// Playback can't begin here: the playlist stays empty until the server answers, and
		// onResume skips starting until then.
		loadPlaylist();
	}

	void loadPlaylist() {
		// The video id goes as args[0]; serviceId is read from the field inside the task.
		new ContentLinkTask().execute(videoId);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Covers a return after onPause: the player was released there but the playlist was kept,
		// so it is rebuilt at the saved position. On first launch the list is still empty and the
		// link task starts playback instead.
		if (player == null && !playlist.isEmpty())
			startPlayback();
	}

	@Override
	protected void onPause() {
		if (player != null) {
			// The bookmark must come before releasePlayer, since it reads the position from the
			// live player and release sets player to null.
			saveBookmark();
			releasePlayer();
		}
		super.onPause();
	}

	void startPlayback() {
		// Guards against a second call, for example from both onResume and the link task, which
		// would build another player over the first.
		if (player != null)
			return;
		TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory(bandwidthMeter);
		trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
		player = ExoPlayerFactory.newSimpleInstance(this, trackSelector, new DefaultLoadControl(), null);
		player.addListener(this);
		dataSourceFactory = ((ApplicationClass) getApplication()).buildDataSourceFactory(bandwidthMeter);
		// Reads the url column [1] of the current entry; this throws on an empty playlist, so
		// callers check the list first.
		MediaSource videoSource = buildMediaSource(playlist.get(currentIndex)[1]);
		playerView.setPlayer(player);
		player.setPlayWhenReady(true);
		boolean haveResumePosition = resumeWindow != C.INDEX_UNSET;
		// The seek is set before prepare so the source opens at the saved place, and prepare is
		// then told not to reset the position; with no saved window, resetPosition is true and
		// play starts at the default position.
		if (haveResumePosition)
			player.seekTo(resumeWindow, resumePosition);
		player.prepare(videoSource, !haveResumePosition, false);
	}

	MediaSource buildMediaSource(String url) {
		Uri uri = Uri.parse(url);
		// Chosen by substring anywhere in the url: '…/index.m3u8?token=x' gives an HLS source,
		// while '…/movie.mp4' falls through to the extractor source.
		if (url.contains(".m3u8"))
			return new HlsMediaSource(uri, dataSourceFactory, eventHandler, null);
		return new ExtractorMediaSource(uri, dataSourceFactory, new DefaultExtractorsFactory(), eventHandler, null);
	}

	void releasePlayer() {
		if (player != null) {
			resumeWindow = player.getCurrentWindowIndex();
			// The position is kept only when the window can be sought; for a non-seekable stream
			// TIME_UNSET is stored instead. Math.max clamps a negative position to 0.
			resumePosition = player.isCurrentWindowSeekable() ? Math.max(0L, player.getCurrentPosition()) : C.TIME_UNSET;
			player.release();
			player = null;
			trackSelector = null;
		}
	}

	/**
	 * Called after an entry ends so that the next entry, or a later restart, doesn't seek to the
	 * old window and position.
	 */
	void resetPlaybackPosition() {
		resumeWindow = C.INDEX_UNSET;
		resumePosition = C.TIME_UNSET;
	}

	/** Trailers have no bookmark. */
	void saveBookmark() {
		// Sends the service id, the current entry's video id and the position in milliseconds; the
		// answer comes back to onResponse, which ignores it. Callers must hold a live player.
		if (!isTrailer)
			new SaveVideoBookmarkTask(this, this, SaveVideoBookmarkTask.actionName).execute(serviceId,
					playlist.get(currentIndex)[0], String.valueOf(player.getCurrentPosition()));
	}

	@Override
	public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
		if (playbackState == ExoPlayer.STATE_ENDED) {
			// Release first, because startPlayback returns early while player is set; this way a
			// fresh player is built for the next entry.
			releasePlayer();
			resetPlaybackPosition();
			// At the end of an entry the next one plays; after the last the player closes.
			if (currentIndex + 1 < playlist.size()) {
				currentIndex++;
				startPlayback();
			} else {
				finish();
			}
		}
	}

	@Override
	public void onPlayerError(ExoPlaybackException e) {
		Log.v("VideoPlayerEXOActivity", "" + e.getMessage());
		// releasePlayer keeps the window and position, so if the activity is later resumed,
		// onResume rebuilds the player at the point of the error.
		releasePlayer();
		AppUtils.showChannelErrorDialog(this);
	}

	@Override
	public void onLoadingChanged(boolean isLoading) {
	}

	@Override
	public void onTimelineChanged(Timeline timeline, Object manifest) {
	}

	@Override
	public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
	}

	@Override
	public void onPositionDiscontinuity() {
	}

	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) {
		// Bookmark answers need nothing.
	}

	void showFailure(int status) {
		// Maps a status to a dialog. For example, 401 gives the registration dialog, 203 opens the
		// splash screen, and 400 or 500 give the server-issue notice. Any other code, including
		// the 0 left by a request that got no answer, is treated as no connection.
		if (status == 401) {
			AppUtils.showRegistrationDialog(this, getResources().getString(R.string.failed), getResources().getString(R.string.unauthorized_access));
		} else if (status == 203) {
			AppUtils.openSplashScreen(this);
		} else if (status == 400 || status == 500) {
			AppUtils.showNoticeDialog(this, getResources().getString(R.string.server_issue), getResources().getString(R.string.please_try_again_later));
		} else {
			AppUtils.showNotConnectedDialog(this);
		}
	}

	/**
	 * Asks the server for the stream link of one video of the service.
	 */
	class ContentLinkTask extends AsyncTask<String, Void, Void> {
		int responseCode = 0;
		String responseBody = "";
		/**
		 * This field initializer runs when loadPlaylist constructs the task on the main thread, so
		 * the dialog shows before doInBackground starts.
		 */
		Dialog progressDialog = AppUtils.showVodPlayerLoadingDialog(VideoPlayerEXOActivity.this);

		@Override
		protected Void doInBackground(String... args) {
			try {
				Map<String, Object> params = new LinkedHashMap<>();
				// Parameters keep insertion order, giving a body like
				// auth=…&service_id=12&video_id=34, with each key and value URL-encoded.
				params.put("auth", prefs.getString("auth", ""));
				params.put("service_id", serviceId);
				params.put("video_id", args[0]);
				StringBuilder postData = new StringBuilder();
				for (Map.Entry<String, Object> param : params.entrySet()) {
					if (postData.length() != 0) postData.append('&');
					postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
					postData.append('=');
					postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
				}
				HttpURLConnection conn = (HttpURLConnection) new URL(AppConfig.contentLinkUrl).openConnection();
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setConnectTimeout(AppConfig.timeoutMillis);
				conn.setReadTimeout(AppConfig.timeoutMillis);
				conn.getOutputStream().write(postData.toString().getBytes("UTF-8"));
				responseCode = conn.getResponseCode();
				// Non-200 answers are read from the error stream so that their body still reaches
				// responseBody.
				InputStream is = new BufferedInputStream(responseCode == 200 ? conn.getInputStream() : conn.getErrorStream());
				BufferedReader br = new BufferedReader(new InputStreamReader(is));
				StringBuilder sb = new StringBuilder();
				String line;
				while ((line = br.readLine()) != null)
					sb.append(line);
				responseBody = sb.toString();
				is.close();
			} catch (Exception ex) {
				// Failures are only logged; responseCode stays 0 if no answer came, and
				// onPostExecute passes that on to showFailure.
				Log.v("ContentLinkTask", "" + ex.getMessage());
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
			try {
				// A refused link (200 without Success, 204 or 400) means the video is locked.
				if (responseCode == 200 || responseCode == 204 || responseCode == 400) {
					JSONObject json = responseCode == 200 ? new JSONObject(responseBody) : null;
					// Only a 200 whose status is "Success" and whose msg is not null yields a
					// link; msg holds the stream url.
					if (json != null && json.getString("status").equals("Success") && !json.isNull("msg")) {
						// The entry must be added before startPlayback, which reads
						// playlist.get(currentIndex) with currentIndex still 0.
						playlist.add(new String[]{videoId, json.getString("msg")});
						startPlayback();
					} else {
						AppUtils.showNoContentDialog(VideoPlayerEXOActivity.this);
					}
				} else {
					showFailure(responseCode);
				}
			} catch (Exception e) {
				// A body that isn't JSON, or that lacks status, lands here and is only logged, so
				// no dialog is shown.
				Log.v("ContentLinkTask", "" + e.getMessage());
			}
		}
	}
}
