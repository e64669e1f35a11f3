// Stand-in for the Google Cast framework's CastButtonFactory: with no Cast device there is nothing to set up.
package com.google.android.gms.cast.framework;

import android.content.Context;
import android.support.v7.app.MediaRouteButton;
import android.view.Menu;

public final class CastButtonFactory {
    public static void setUpMediaRouteButton(Context context, MediaRouteButton button) { }

    public static void setUpMediaRouteButton(Context context, Menu menu, int menuItemId) { }
}
