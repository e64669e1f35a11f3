/*
 * Extends the Cast framework's expanded controller screen. When the static playbackMode of
 * VideoPlayerEXOWatchNow is "1", it hides the seek bar, the status text and the buttons in slots 1
 * and 2, and it adds a Cast route button to the options menu.
 */
package com.obbera.mobile.Chromcast;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.google.android.gms.cast.framework.CastButtonFactory;
import com.google.android.gms.cast.framework.media.widget.ExpandedControllerActivity;
import com.obbera.mobile.R;
import com.obbera.mobile.VideoPlayerEXOWatchNow;

/**
 * Expanded controller activity for Cast with a cast button in the menu.
 */
public class ExpandedControlsActivity extends ExpandedControllerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // playbackMode is read only here, once per creation, so a later change does not bring the
        // hidden views back. It must be non-null, or equals throws.
        if (VideoPlayerEXOWatchNow.playbackMode.equals("1")) {
            getSeekBar().setVisibility(View.GONE);
            getStatusTextView().setVisibility(View.GONE);
            getButtonImageViewAt(1).setVisibility(View.GONE);
            getButtonImageViewAt(2).setVisibility(View.GONE);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.chromcast_menu, menu);
        // Binds the inflated media_route_menu_item to the Cast route chooser. Returning true keeps
        // the menu shown.
        CastButtonFactory.setUpMediaRouteButton(this, menu, R.id.media_route_menu_item);
        return true;
    }
}
