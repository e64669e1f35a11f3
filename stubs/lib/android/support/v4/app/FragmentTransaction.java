// Stand-in for the support library's android.support.v4.app.FragmentTransaction; commit runs the operations at once.
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {
    final FragmentManager fm;
    final ArrayList<Runnable> ops = new ArrayList<>();

    FragmentTransaction(FragmentManager fm) { this.fm = fm; }

    public FragmentTransaction replace(int containerId, Fragment f) {
        ops.add(() -> {
            fm.removeIn(containerId);
            fm.add(fm.activity.findViewById(containerId), f);
        });
        return this;
    }

    public int commit() {
        for (Runnable r : ops) r.run();
        // This gives 0, while the support library returns a negative number here.
        return 0;
    }
}
