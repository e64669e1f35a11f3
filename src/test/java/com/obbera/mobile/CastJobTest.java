package com.obbera.mobile;

import android.app.Activity;
import android.view.View;

import com.obbera.classes.AppUtils;
import com.obbera.mobile.Chromcast.ExpandedControlsActivity;
import host.Host;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Cast the playing content; with no Cast device around, local playback goes on. */
@RunWith(RobolectricTestRunner.class)
public class CastJobTest {
    @BeforeClass public static void backend() { Host.backend(); }
    @Before public void device() { Host.device(true); }

    @Test
    public void castButtonWithoutDeviceKeepsLocalPlayback() {
        Activity main = Host.signIn("963900004030", a -> {});
        AppUtils.startWatchNowPlayer(main, "1", false);
        VideoPlayerEXOWatchNow p = (VideoPlayerEXOWatchNow) Host.settle();
        // With no Cast device, the cast button still shows. The casting overlay stays hidden, so
        // the local player keeps the screen.
        assertEquals(View.VISIBLE, Host.find(R.id.media_route_button).getVisibility());
        assertEquals(View.GONE, p.castingLayout.getVisibility());
        assertEquals("1", WatchNowJobTest.playing(p));

        // the expanded controls of a live cast: no seek bar, status or skip buttons; the cast button in the menu.
        // Casting the channel (castCurrentChannel) sets live mode; it needs a device, so the test sets the mode.
        VideoPlayerEXOWatchNow.playbackMode = "1";
        // playbackMode is static and read when the controls start, so it must be set before the
        // launch. It stays set for whatever runs next in this process.
        ExpandedControlsActivity controls = (ExpandedControlsActivity) Host.launch(ExpandedControlsActivity.class, null);
        assertEquals(View.GONE, controls.getSeekBar().getVisibility());
        assertEquals(View.GONE, controls.getStatusTextView().getVisibility());
        // Button slot 1 is hidden for live content; slot 0 stays visible.
        assertEquals(View.GONE, controls.getButtonImageViewAt(1).getVisibility());
        assertEquals(View.VISIBLE, controls.getButtonImageViewAt(0).getVisibility());
        assertNotNull(shadowOf(controls).getOptionsMenu().findItem(R.id.media_route_menu_item));
    }
}
