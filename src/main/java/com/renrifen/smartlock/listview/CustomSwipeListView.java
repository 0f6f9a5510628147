package com.renrifen.smartlock.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * The list of SwipeItemView rows (each row handles its own swipe). Tells the LastItemListener
 * once each time a new last row comes into view, e.g. to load the next page.
 */
public class CustomSwipeListView extends ListView implements AbsListView.OnScrollListener {
    private LastItemListener lastItemListener;
    private int lastNotified = -1;

    public CustomSwipeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnScrollListener(this);
    }

    public void setLastItemListener(LastItemListener lastItemListener) {
        this.lastItemListener = lastItemListener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        int last = totalItemCount - 1;
        if (last >= 0 && firstVisibleItem + visibleItemCount > last && last != lastNotified) {
            lastNotified = last;
            if (lastItemListener != null) {
                lastItemListener.onLastItem(last);
            }
        }
    }

    public interface LastItemListener {
        void onLastItem(int position);
    }
}
