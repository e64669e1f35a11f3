/*
 * Checks what the players do when watching is not allowed or fails. watch launches the channel
 * player for a service id. Film and series players come from VideoJobTest.open, and
 * WatchNowJobTest.playing reports which channel is playing. The cases are locked content, a link
 * answer without a body, a storage permission denied and then granted, a dead stream URL written
 * straight into the playlist database, and 401 answers from the EPG and link calls.
 */
package com.obbera.mobile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import backend.Backend;
import com.obbera.db.PlaylistDao;
import com.obbera.model.PlaylistItem;
import host.Host;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the players rest on: locked content gets no stream, a dead stream, and 401 answers. */
@RunWith(RobolectricTestRunner.class)
public class WatchFaultsTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    static Activity watch(String serviceId) {
        // Only the service id is passed, with no video id.
        return Host.launch(VideoPlayerEXOWatchNow.class,
                new Intent(RuntimeEnvironment.getApplication(), VideoPlayerEXOWatchNow.class).putExtra("serviceid", serviceId));
    }

    @Test
    public void lockedChannelAndVideosGetNoStream() {
        Host.signIn("963900004040", a -> {});
        // the player holds only the channels the user may watch: a locked one opens on a free one
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) watch("2");
        // The player holds a single channel, and asking for "2" ends up playing "1".
        assertEquals(1, p.channels.size());
        assertEquals("1", WatchNowJobTest.playing(p));
        // the server refuses the link of a locked film and the episodes of a locked series
        Activity film = VideoJobTest.open(VideoPlayerEXOActivity.class, "11", "111", false);
        // No player is created; the screen ends with the no-content dialog.
        assertNull(((VideoPlayerEXOActivity) film).player);
        assertTrue(Host.screen(film), Host.screen(film).endsWith("dialog: [No content] [There is no content to show.] [OK]"));
        // a link answer without a body (204) is refused the same way
        Backend.answerNext("aplitv_getcontentlink", 204);
        Activity empty = VideoJobTest.open(VideoPlayerEXOActivity.class, "10", "101", false);
        assertNull(((VideoPlayerEXOActivity) empty).player);
        assertTrue(Host.screen(empty), Host.screen(empty).endsWith("dialog: [No content] [There is no content to show.] [OK]"));
        Activity series = VideoJobTest.open(VideoPlayerEXOWatchSeries.class, "31", "311", false);
        assertNull(((VideoPlayerEXOActivity) series).player);
        // The locked series gets the warning that no episode has been bought, and still has no
        // player.
        assertTrue(Host.screen(series), Host.screen(series).endsWith("dialog: [Warning] [You have not purchased any episode.] [OK]"));
    }

    @Test
    public void playbackStartsOnceStoragePermissionIsGranted() {
        Host.signIn("963900004043", a -> {});
        // Storage permission is denied before launch, so nothing plays.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) watch("1");
        assertNull(WatchNowJobTest.playing(p));
        // the user taps "Allow"
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The grant is applied first and the result is then delivered straight to the activity
        // with request code 0, as the system would after Allow.
        p.onRequestPermissionsResult(0, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Host.settle();
        assertEquals("1", WatchNowJobTest.playing(p));
    }

    @Test
    public void deadChannelStreamShowsTheChannelErrorDialog() {
        Host.signIn("963900004041", a -> {});
        // a channel whose stream link is dead
        PlaylistDao playlist = new PlaylistDao(RuntimeEnvironment.getApplication());
        playlist.open();
        PlaylistItem dead = new PlaylistItem();
        dead.serviceId = "99";
        dead.name = "Zed TV";
        // The URL points at the backend host, under a media path that the test comment calls dead.
        dead.url = System.getProperty("obbera.camHostUrl") + "media/gone.m3u8";
        dead.logo = "";
        playlist.savePlaylistEntry(dead);
        playlist.close();
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) watch("99");
        assertNull(WatchNowJobTest.playing(p));
        // Nothing plays, and the channel error dialog offers Retry, Next and Exit.
        assertTrue(Host.screen(p), Host.screen(p).contains("[Retry] [Next] [Exit]"));
        // Next goes on to the following channel
        Host.tapText("Next");
        // Next moves on to channel "1", which plays.
        assertEquals("1", WatchNowJobTest.playing(p));
    }

    @Test
    public void unauthorizedAnswersSendTheUserToRegistration() {
        Host.signIn("963900004042", a -> {});
        // Landscape qualifiers are set before the player is launched.
        RuntimeEnvironment.setQualifiers("+land");
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) watch("1");
        Backend.answerNext("aplitv_getchannelepg", 401);
        // The swipe on the player view makes the EPG request that answers 401; confirming the
        // notice leads to registration.
        WatchNowJobTest.swipe(p.playerView, 400, 50);
        assertEquals(RegistrationActivity.class, Host.tap(R.id.confirmed).getClass());

        Backend.answerNext("aplitv_getcontentlink", 401);
        // The link call answers 401, so the film gets no player, and confirming also leads to
        // registration.
        Activity film = VideoJobTest.open(VideoPlayerEXOActivity.class, "10", "101", false);
        assertNull(((VideoPlayerEXOActivity) film).player);
        assertEquals(RegistrationActivity.class, Host.tap(R.id.confirmed).getClass());
    }
}
