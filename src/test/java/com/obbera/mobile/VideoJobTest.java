package com.obbera.mobile;

import android.app.Activity;
import android.content.Intent;

import backend.Backend;
import com.google.android.exoplayer2.ExoPlayer;
import host.Host;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Watch a video, a trailer or a series (VideoPlayerEXOActivity, VideoPlayerEXOWatchSeries); the position is saved. */
@RunWith(RobolectricTestRunner.class)
public class VideoJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    /** The stream the player plays, once it is open (ready), else null. */
    static String playing(Activity a) {
        VideoPlayerEXOActivity v = (VideoPlayerEXOActivity) a;
        return v.player != null && v.player.getPlaybackState() == ExoPlayer.STATE_READY ? v.playlist.get(v.currentIndex)[1].replaceAll(".*\\?", "") : null;
    }

    /** Opens the player as its callers do (the video page, search, favourites): service and video id, for a trailer isTrailer. */
    static Activity open(Class<? extends Activity> player, String serviceId, String videoId, boolean trailer) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), player).putExtra("serviceid", serviceId).putExtra("videoid", videoId);
        // The extra's value is the string "isTrailer" itself.
        if (trailer) i.putExtra("isTrailer", "isTrailer");
        return Host.launch(player, i);
    }

    @Test
    public void watchFilmTrailerAndSeries() {
        String phone = "963900004020";
        Host.signIn(phone, a -> {});
        // a free film: its link is fetched and played; after a minute of watching, leaving saves the position
        Activity player = open(VideoPlayerEXOActivity.class, "10", "101", false);
        assertEquals("v=101", playing(player));
        // One minute of watching on the shadow clock is saved as "60000" milliseconds when the
        // player is left.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(1));
        player.onBackPressed();
        Host.settle();
        assertEquals("60000", Backend.bookmark(phone, "10", "101"));

        // its trailer plays, and saves no position
        Activity trailer = open(VideoPlayerEXOActivity.class, "10", "102", true);
        assertEquals("v=102", playing(trailer));
        trailer.onBackPressed();
        Host.settle();
        // A trailer saves no position, so its bookmark is null rather than "0".
        assertNull(Backend.bookmark(phone, "10", "102"));

        // a free series from its second episode: the playlist is fetched and the player starts at that episode
        Activity series = open(VideoPlayerEXOWatchSeries.class, "30", "302", false);
        assertEquals("v=302", playing(series));
        // Series 30 has two episodes; the playlist holds them all even when the player starts at
        // the second.
        assertEquals(2, ((VideoPlayerEXOActivity) series).playlist.size());
        series.onBackPressed();
        Host.settle();

        // from its first episode: at its end (45 minutes) the next episode plays, at the last one's end the player closes
        series = open(VideoPlayerEXOWatchSeries.class, "30", "301", false);
        assertEquals("v=301", playing(series));
        // Each episode runs 45 minutes, so one advance ends the first and the player moves on to
        // the second.
        ShadowSystemClock.advanceBy(Duration.ofMinutes(45));
        Host.settle();
        assertEquals("v=302", playing(series));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(45));
        Host.settle();
        // After the last episode there is nothing to play next, and the activity finishes.
        assertTrue(series.isFinishing());
    }
}
