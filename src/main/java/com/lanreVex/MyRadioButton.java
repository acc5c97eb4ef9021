/*
 * CompoundButton that behaves like a radio button. Once checked, toggle never unchecks it, and
 * every touch event also triggers performClick before the default handling.
 */
package com.lanreVex;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.CompoundButton;

public class MyRadioButton extends CompoundButton {

    public MyRadioButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // performClick runs for every motion event delivered, not only on release.
        performClick();
        return super.onTouchEvent(ev);
    }

    @Override
    public void toggle() {
        // Toggling only turns the button on; unchecking must go through setChecked.
        if (!isChecked())
            super.toggle();
    }

}
