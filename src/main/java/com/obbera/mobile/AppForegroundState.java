package com.obbera.mobile;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells whether any activity of the app is started, by counting the started activities of the
 * application it is registered with. Before register is called it reports the app in background.
 */
public class AppForegroundState implements Application.ActivityLifecycleCallbacks {

    private static AppForegroundState instance;
    private Application application;
    private int startedCount = 0;

    /**
     * Registers a fresh counter with the application, replacing the one registered before.
     */
    public static AppForegroundState register(Application app) {
        if (instance != null && instance.application != null)
            instance.application.unregisterActivityLifecycleCallbacks(instance);
        instance = new AppForegroundState();
        instance.application = app;
        app.registerActivityLifecycleCallbacks(instance);
        return instance;
    }

    public static AppForegroundState getInstance() {
        if (instance == null)
            instance = new AppForegroundState();
        return instance;
    }

    public boolean isForeground() {
        return startedCount > 0;
    }

    public boolean isInBackground() {
        return !isForeground();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (startedCount > 0)
            startedCount--;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
