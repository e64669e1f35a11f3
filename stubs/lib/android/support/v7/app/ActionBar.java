// Stand-in for the support library's android.support.v7.app.ActionBar, over the framework action bar.
package android.support.v7.app;

public class ActionBar {
    final android.app.ActionBar bar;

    ActionBar(android.app.ActionBar b) { bar = b; }

    public void setDisplayShowTitleEnabled(boolean show) { bar.setDisplayShowTitleEnabled(show); }
}
