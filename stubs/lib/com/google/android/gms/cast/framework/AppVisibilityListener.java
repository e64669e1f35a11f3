// Stand-in for the Google Cast framework's AppVisibilityListener.
package com.google.android.gms.cast.framework;

public interface AppVisibilityListener {
    void onAppEnteredForeground();

    void onAppEnteredBackground();
}
