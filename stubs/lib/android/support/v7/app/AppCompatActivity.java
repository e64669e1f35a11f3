// Stand-in for the support library's android.support.v7.app.AppCompatActivity: the support toolbar becomes the
// framework action bar (the activity's theme must have no window action bar).
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.Toolbar;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar t) { setActionBar(t); }

    public ActionBar getSupportActionBar() {
        android.app.ActionBar b = getActionBar();
        return b == null ? null : new ActionBar(b);
    }
}
