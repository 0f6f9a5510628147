/*
 * Caps the list's height in onMeasure at the PopupWindow_height dimension, and at the parent's
 * offered height when there is one, then lets ListView size itself to its rows up to that cap.
 */
package com.renrifen.smartlock.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.renrifen.smartlock.R;

/**
 * A ListView that wraps all its rows but grows no taller than the device popup's height.
 */
public class MaxListView extends ListView {
    private final int maxHeight;

    public MaxListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maxHeight = getResources().getDimensionPixelSize(R.dimen.PopupWindow_height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = maxHeight;
        // Example: a 400 px cap and a parent offering exactly 300 px give AT_MOST 300; an
        // UNSPECIFIED parent offers no limit, so 400 applies.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
    }
}
