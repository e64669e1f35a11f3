// Stand-in for de.hdodenhof.circleimageview.CircleImageView: an ImageView (drawn square).
package de.hdodenhof.circleimageview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class CircleImageView extends ImageView {
    public CircleImageView(Context c, AttributeSet a) { super(c, a); }
}
