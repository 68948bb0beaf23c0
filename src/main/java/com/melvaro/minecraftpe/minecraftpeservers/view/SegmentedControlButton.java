/*
 * A RadioButton subclass that adds no behaviour. Its two constructors cover creation from code and
 * inflation from layout XML.
 */
package com.melvaro.minecraftpe.minecraftpeservers.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * One segment of a SegmentedControl.
 */
public class SegmentedControlButton extends RadioButton {

    public SegmentedControlButton(Context context) {
        super(context);
    }

    public SegmentedControlButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
