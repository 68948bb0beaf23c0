/*
 * Radio group drawn with the segmented-control background. In horizontal orientation every child
 * gets an equal share of the width.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

import com.melvaro.minecraftpe.minecraftpeservers.R;

public class SegmentedControl extends RadioGroup {

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);

        setBackgroundResource(R.drawable.segmented_control_bg);
    }

    public SegmentedControl(Context context) {
        super(context);

        setBackgroundResource(R.drawable.segmented_control_bg);
    }

    /**
     * Default params and params built from XML attributes both go through adjustLayoutParams, so
     * children added in code and inflated children are sized the same way.
     */
    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return adjustLayoutParams((LayoutParams) super.generateDefaultLayoutParams());
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return adjustLayoutParams(super.generateLayoutParams(attrs));
    }

    // In horizontal orientation the segments share the width equally
    private LayoutParams adjustLayoutParams(LayoutParams params) {
        if (getOrientation() == HORIZONTAL) {
            // Width 0 with weight 1 lets the weights split the row, so three segments get a third
            // each. In vertical orientation the params come back unchanged.
            params.width = 0;
            params.weight = 1;
        }
        return params;
    }
}
