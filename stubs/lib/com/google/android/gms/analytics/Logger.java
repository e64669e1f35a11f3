// Stand-in for Google Analytics' Logger: a log level that is kept nowhere.
package com.google.android.gms.analytics;

public interface Logger {
    void setLogLevel(int level);

    interface LogLevel {
        int VERBOSE = 0;
    }
}
