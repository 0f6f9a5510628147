/*
 * Shows a row of dots bound to a ViewPager and dims every dot except the selected one.
 * setViewPager registers this view as the pager's page listener, adds one dot per adapter page and
 * marks the starting page, and later page changes arrive through onPageSelected.
 */
package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * One dot per page of a ViewPager; the current page's dot is opaque. Call removeAllViews() before
 * binding again.
 */
public class IndicatorView extends LinearLayout implements ViewPager.OnPageChangeListener {
    /**
     * The pager currently listened to, kept so that a rebind can detach from it first.
     */
    private ViewPager viewPager;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
    }

    /**
     * A rebind swaps only the listener; dots from an earlier call stay, and the new ones are
     * appended after them.
     */
    public void setViewPager(ViewPager pager, int current) {
        if (viewPager != null)
            viewPager.removeOnPageChangeListener(this);
        viewPager = pager;
        pager.addOnPageChangeListener(this);
        // With no adapter, count is 0 and no dots are added.
        int count = pager.getAdapter() == null ? 0 : pager.getAdapter().getCount();
        // This is 8 dp in pixels, e.g. 16 px at density 2, with horizontal margins of half that
        // and vertical margins of a full size.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.WHITE);
            View v = new View(getContext());
            v.setBackground(dot);
            LayoutParams lp = new LayoutParams(size, size);
            lp.setMargins(size / 2, size, size / 2, size);
            addView(v, lp);
        }
        // current is a 0-based page index; a value outside the range of dots leaves every dot at
        // 0.4 alpha.
        onPageSelected(current);
    }

    @Override
    public void onPageSelected(int position) {
        // Children are indexed directly, so dot i matches page i only if the layout held no other
        // children before binding.
        for (int i = 0; i < getChildCount(); i++)
            getChildAt(i).setAlpha(i == position ? 1f : 0.4f);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
