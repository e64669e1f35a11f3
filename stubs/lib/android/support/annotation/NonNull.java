// Stand-in for the Android support library's android.support.annotation.NonNull.
package android.support.annotation;

public @interface NonNull {}
