package com.obbera.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A GridView measured to the full height of its rows, so it does not scroll inside a ScrollView.
 */
public class InnerGridView extends GridView {

    public InnerGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int fullHeightSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, fullHeightSpec);
    }
}
