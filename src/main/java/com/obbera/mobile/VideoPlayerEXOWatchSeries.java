package com.obbera.mobile;

import android.util.Log;

import com.obbera.classes.AppUtils;
import com.obbera.network.RetrieveSeriesPlaylistTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plays the episodes of a series (or the videos of a subscription service) the user may watch,
 * from the given video on, going on to the next at the end of each.
 */
public class VideoPlayerEXOWatchSeries extends VideoPlayerEXOActivity {

	@Override
	void loadPlaylist() {
		// Asks for the whole playlist of the service; the answer arrives in onResponse.
		new RetrieveSeriesPlaylistTask(this, this).execute(serviceId);
	}

	@Override
	public void onResponse(String FromClass, int status, String jsonResponse) {
		// Skips other answers, such as the bookmark saves made by the base class.
		if (!FromClass.equals(RetrieveSeriesPlaylistTask.actionName))
			return;
		try {
			if (status == 200) {
				JSONArray jsonVideos = new JSONObject(jsonResponse).getJSONArray("playlist");
				if (jsonVideos.length() == 0) {
					AppUtils.showNoPurchasedEpisodesDialog(this);
					return;
				}
				for (int i = 0; i < jsonVideos.length(); i++) {
					JSONObject jsonVid = jsonVideos.getJSONObject(i);
					playlist.add(new String[]{jsonVid.getString("video_id"), jsonVid.getString("url")});
					// If videoId is not in the list, currentIndex stays 0 and playback starts at
					// the first entry. With duplicates, the last match wins.
					if (jsonVid.getString("video_id").equals(videoId))
						currentIndex = i;
				}
				startPlayback();
			} else {
				showFailure(status);
			}
		} catch (Exception e) {
			Log.v("VideoPlayerEXOWatchSeries", "" + e.getMessage());
		}
	}
}
