package com.obbera.classes;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's single event bus. Events posted from another thread are delivered on the main thread.
 */
public class MainThreadBus extends Bus {

    private static MainThreadBus instance;

    public static MainThreadBus getInstance() {
        if (instance == null)
            instance = new MainThreadBus();
        return instance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    MainThreadBus.super.post(event);
                }
            });
        }
    }
}
