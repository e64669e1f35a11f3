// Stand-in for the support library's android.support.v4.app.FragmentActivity: hosts a FragmentManager that follows
// this activity's lifecycle, and hands a fragment's startActivityForResult result back to that fragment.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import java.util.HashMap;

public class FragmentActivity extends Activity {
    final FragmentManager fragments = new FragmentManager(this);
    final HashMap<Integer, Fragment> requests = new HashMap<>();
    int lastRequest;

    public FragmentManager getSupportFragmentManager() { return fragments; }

    void startActivityFromFragment(Fragment f, Intent i, int requestCode) {
        lastRequest = lastRequest % 0x7fff + 1;
        requests.put(lastRequest, f);
        // Request codes wider than 16 bits are masked here, while the support library rejects them
        // with IllegalArgumentException.
        startActivityForResult(i, (lastRequest << 16) + (requestCode & 0xffff));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Fragment f = requests.remove(requestCode >> 16);
        if (f != null && f.activity == this) f.onActivityResult(requestCode & 0xffff, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        fragments.moveTo(2);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        fragments.moveTo(3);
    }

    @Override
    protected void onPause() {
        fragments.moveTo(2);
        super.onPause();
    }

    @Override
    protected void onStop() {
        fragments.moveTo(1);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        fragments.moveTo(0);
        super.onDestroy();
    }
}
