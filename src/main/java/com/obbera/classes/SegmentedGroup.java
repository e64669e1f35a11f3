package com.obbera.classes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * A RadioGroup whose buttons form one segmented control.
 */
public class SegmentedGroup extends RadioGroup {

    public SegmentedGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
