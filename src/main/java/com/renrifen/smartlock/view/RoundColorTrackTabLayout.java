/*
 * Remembers a tab position. setLastSelectedTabPosition selects that tab at once if it exists.
 * setupWithViewPager rebuilds the tabs from the pager's adapter, then moves the pager to the
 * remembered page when the adapter has that many pages.
 */
package com.renrifen.smartlock.view;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A TabLayout that opens on a chosen tab, also when set before setupWithViewPager.
 */
public class RoundColorTrackTabLayout extends TabLayout {
    /**
     * Stays 0, the first tab, until it is set.
     */
    private int lastSelectedTabPosition;

    public RoundColorTrackTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastSelectedTabPosition(int position) {
        lastSelectedTabPosition = position;
        Tab tab = getTabAt(position);
        if (tab != null) {
            tab.select();
        }
    }

    @Override
    public void setupWithViewPager(ViewPager viewPager, boolean autoRefresh) {
        super.setupWithViewPager(viewPager, autoRefresh);
        // The position is skipped when it is out of range, for example position 3 with 3 pages.
        if (viewPager != null && viewPager.getAdapter() != null
                && lastSelectedTabPosition < viewPager.getAdapter().getCount()) {
            viewPager.setCurrentItem(lastSelectedTabPosition);
        }
    }
}
