package com.renrifen.smartlock.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A clickable LinearLayout row; without a background of its own it gets the system's touch
 * feedback.
 */
public class RippleLinearLayout extends LinearLayout {

    public RippleLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        if (getBackground() == null) {
            TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.selectableItemBackground});
            setBackground(a.getDrawable(0));
            a.recycle();
        }
    }
}
