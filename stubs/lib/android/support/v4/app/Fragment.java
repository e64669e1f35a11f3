// Stand-in for the support library's android.support.v4.app.Fragment: its host FragmentManager drives the lifecycle,
// and it drives its own child FragmentManager's.
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {
    // 0 none, 1 created (view made), 2 started, 3 resumed
    int state;
    FragmentActivity activity;
    ViewGroup container;
    View view;
    Bundle arguments;
    FragmentManager children;

    void moveTo(int to) {
        while (state < to) {
            if (state == 0) {
                onAttach(activity);
                // Here onCreate, and onViewCreated below, always get a null Bundle, unlike the
                // support library, which passes the saved state when the fragment is being
                // restored.
                onCreate(null);
                view = onCreateView(LayoutInflater.from(activity), container, null);
                if (view != null) {
                    if (container != null) container.addView(view);
                    onViewCreated(view, null);
                }
            } else if (state == 1) onStart();
            else onResume();
            state++;
            if (children != null) children.moveTo(state);
        }
        while (state > to) {
            if (children != null) children.moveTo(state - 1);
            if (state == 3) onPause();
            else if (state == 2) onStop();
            else {
                onDestroyView();
                if (view != null && container != null) container.removeView(view);
                view = null;
                onDestroy();
                onDetach();
                activity = null;
                children = null;
            }
            state--;
        }
    }

    public final FragmentActivity getActivity() { return activity; }

    /**
     * With no activity attached this throws NullPointerException in this stub, while the support
     * library throws IllegalStateException.
     */
    public final Resources getResources() { return activity.getResources(); }

    public View getView() { return view; }

    public final FragmentManager getChildFragmentManager() {
        if (children == null) children = new FragmentManager(activity);
        return children;
    }

    public void setArguments(Bundle b) { arguments = b; }

    public final Bundle getArguments() { return arguments; }

    public void startActivity(Intent i) { activity.startActivity(i); }

    public void startActivityForResult(Intent i, int requestCode) {
        activity.startActivityFromFragment(this, i, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}

    public void onAttach(Activity a) {}

    public void onCreate(Bundle b) {}

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) { return null; }

    public void onViewCreated(View v, Bundle b) {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onDestroyView() {}

    public void onDestroyOptionsMenu() {}

    public void onDestroy() {}

    public void onDetach() {}

    public void setUserVisibleHint(boolean v) {}

    public void setMenuVisibility(boolean v) {}

    public boolean onOptionsItemSelected(MenuItem i) { return false; }
}
