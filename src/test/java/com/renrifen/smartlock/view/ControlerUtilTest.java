/*
 * Checks ControlerUtil's helpers by laying views out in a 500x500 parent and reading back where
 * they land. In a FrameLayout a view is given an absolute size and position. In a LinearLayout it
 * is given a size with margins, and setControlerSize then resets the margins. In a RelativeLayout
 * it is placed relative to two other views, and the result is read from its layout params.
 */
package com.renrifen.smartlock.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class ControlerUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Each child starts at the given size, so a helper has to override it for the asserted values
     * to differ.
     */
    private View child(ViewGroup parent, int w, int h) {
        View v = new View(context);
        parent.addView(v, new ViewGroup.LayoutParams(w, h));
        return v;
    }

    /**
     * Measures and lays out parent at exactly 500x500 and reports v as "left,top widthxheight".
     */
    private static String laidOut(ViewGroup parent, View v) {
        parent.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 500, 500);
        return v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight();
    }

    @Test
    public void placedViewsHaveTheSizeAndPositionAsked() {
        FrameLayout frame = new FrameLayout(context);
        View a = child(frame, 1, 1);
        ControlerUtil.setControlerSizeAndPosition(a, 10, 20, 100, 50);
        assertEquals("10,20 100x50", laidOut(frame, a));

        LinearLayout column = new LinearLayout(context);
        View b = child(column, 1, 1);
        ControlerUtil.setControlerSizeAndMargin(b, 60, 40, 5, 15, 0, 0);
        assertEquals("5,15 60x40", laidOut(column, b));
        ControlerUtil.setControlerSize(b, 30, 30);
        // Setting only the size brings the margins back to zero, so the view moves to 0,0.
        assertEquals("0,0 30x30", laidOut(column, b));

        RelativeLayout box = new RelativeLayout(context);
        View c = child(box, 70, 20);
        View d1 = child(box, 10, 40);
        View d2 = child(box, 10, 60);
        // c, d1 and d2 are laid out before setControlerPosition reads them.
        laidOut(box, c);
        ControlerUtil.setControlerPosition(c, 10, d1, d2);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) c.getLayoutParams();
        // The bottom margin of 110 is 10 plus d1's height of 40 plus d2's height of 60; c keeps
        // its 70x20 size.
        assertEquals("70x20 bottom 110", lp.width + "x" + lp.height + " bottom " + lp.bottomMargin);
    }
}
