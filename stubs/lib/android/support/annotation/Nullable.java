// Stand-in for the Android support library's android.support.annotation.Nullable.
package android.support.annotation;

public @interface Nullable {}
