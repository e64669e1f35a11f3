// Stand-in for the support library's android.support.v4.app.FragmentManager: adds fragments into their container
// and keeps each one at its host's (activity or parent fragment) lifecycle state.
package android.support.v4.app;

import android.view.ViewGroup;
import java.util.ArrayList;

public class FragmentManager {
    final FragmentActivity activity;
    final ArrayList<Fragment> added = new ArrayList<>();
    int state = 1;

    FragmentManager(FragmentActivity a) { activity = a; }

    public FragmentTransaction beginTransaction() { return new FragmentTransaction(this); }

    void add(ViewGroup container, Fragment f) {
        if (added.contains(f)) return;
        added.add(f);
        f.activity = activity;
        f.container = container;
        f.moveTo(state);
    }

    void remove(Fragment f) {
        if (!added.remove(f)) return;
        f.moveTo(0);
    }

    void removeIn(int id) {
        for (Fragment f : new ArrayList<>(added)) if (f.container != null && f.container.getId() == id) remove(f);
    }

    void moveTo(int s) {
        state = s;
        if (s > 0) for (int i = 0; i < added.size(); i++) added.get(i).moveTo(s);
        else for (int i = added.size() - 1; i >= 0; i--) if (i < added.size()) remove(added.get(i));
    }
}
