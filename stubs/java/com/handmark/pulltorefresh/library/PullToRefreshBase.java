/*
 * A layout that hides a ProgressBar above a refreshable view, scrolls it into sight while the user
 * drags down at the view's top, and calls the refresh listener when it is let go fully shown.
 * Unlike the library, it only pulls down, ignores the library's own XML attributes such as the
 * pull mode, and shows a bare ProgressBar instead of the library's labelled header.
 */
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the PullToRefresh library's PullToRefreshBase: wraps a refreshable view under a
 * hidden progress header. Dragging down while the view is at its top pulls the header in; letting
 * go with the header fully shown starts a refresh, which stays shown until onRefreshComplete().
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
    private static final float FRICTION = 2.0f;

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private T refreshableView;
    private View header;
    private int headerHeight;
    private int touchSlop;
    private float initialY;
    private float initialX;
    private boolean dragging;
    private boolean refreshing;
    private OnRefreshListener<T> onRefreshListener;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headerHeight = (int) (48 * getResources().getDisplayMetrics().density);
        header = new ProgressBar(context);
        addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        refreshableView = createRefreshableView(context, attrs);
        addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        setPadding(0, -headerHeight, 0, 0);
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very top, so a pull down means a refresh. */
    protected abstract boolean isReadyForPull();

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
    }

    /**
     * Jumps straight back to the resting position, unlike the library, which animates the scroll.
     */
    public final void onRefreshComplete() {
        refreshing = false;
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - initialY;
                if (!refreshing && isReadyForPull() && dy > touchSlop && dy > Math.abs(ev.getX() - initialX)) {
                    dragging = true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                initialX = ev.getX();
                initialY = ev.getY();
                return !refreshing && isReadyForPull();
            case MotionEvent.ACTION_MOVE:
                if (!dragging && !refreshing && isReadyForPull() && ev.getY() - initialY > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    scrollTo(0, -Math.round(Math.max(0, ev.getY() - initialY) / FRICTION));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    if (-getScrollY() >= headerHeight) {
                        refreshing = true;
                        scrollTo(0, -headerHeight);
                        if (onRefreshListener != null) {
                            onRefreshListener.onRefresh(this);
                        }
                    } else {
                        scrollTo(0, 0);
                    }
                    return true;
                }
                break;
        }
        return false;
    }
}
