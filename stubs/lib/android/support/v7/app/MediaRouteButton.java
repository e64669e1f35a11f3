// Stand-in for the support library's android.support.v7.app.MediaRouteButton (a view for the Cast button).
package android.support.v7.app;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    public MediaRouteButton(Context c, AttributeSet a) { super(c, a); }
}
