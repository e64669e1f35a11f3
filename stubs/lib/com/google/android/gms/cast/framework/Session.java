// Stand-in for the Google Cast framework's Session: the type a session listener is given.
package com.google.android.gms.cast.framework;

public abstract class Session {
}
