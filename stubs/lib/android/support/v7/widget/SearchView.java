// Stand-in for the support library's android.support.v7.widget.SearchView: the framework SearchView.
package android.support.v7.widget;

import android.content.Context;

public class SearchView extends android.widget.SearchView {
    public interface OnQueryTextListener extends android.widget.SearchView.OnQueryTextListener {}

    public SearchView(Context c) { super(c); }
}
