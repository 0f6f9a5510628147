/*
 * Lays out a content row with a button holder past its right edge and scrolls the whole view
 * sideways to show it. A move passes startDrag once it is horizontal enough; onTouchEvent then
 * follows the finger, and on release smoothScrollTo animates through the Scroller, which
 * computeScroll applies frame by frame. The listener hears when a drag starts and which state a
 * released drag snaps to.
 */
package com.renrifen.smartlock.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.renrifen.smartlock.R;

/**
 * A list row that slides left to show its edit and delete buttons, which lie past its right edge.
 * Released past half their width it snaps open, otherwise shut.
 */
public class SwipeItemView extends FrameLayout {
    /**
     * Status codes sent to OnSlideListener: START_SCROLL when a drag begins, ON or OFF when that
     * drag is released.
     */
    public static final int SLIDE_STATUS_OFF = 0;
    public static final int SLIDE_STATUS_START_SCROLL = 1;
    public static final int SLIDE_STATUS_ON = 2;

    private final ViewGroup content;
    private final View holder;
    private final Scroller scroller;
    private final int touchSlop;
    private OnSlideListener onSlideListener;
    private float downX, downY, lastX;
    private boolean dragging;

    public SwipeItemView(Context context) {
        this(context, null);
    }

    public SwipeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.swipe_item_view, this);
        content = (ViewGroup) findViewById(R.id.item_layout);
        holder = findViewById(R.id.swipe_holder);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContentView(View view) {
        content.addView(view);
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /** Slides the row shut. */
    public void shrink() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Example: a 1080 px row with a 300 px holder puts it at 1080 to 1380, visible only once
        // scrollX grows above 0.
        holder.layout(getWidth(), 0, getWidth() + holder.getMeasuredWidth(), getHeight());
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            down(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            startDrag(ev);
        }
        // Children keep receiving touches, such as button taps, until a drag starts; then events
        // are taken and go to onTouchEvent.
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    // Moving left lowers x and raises scrollX: scroll 100, lastX 500 and x 460
                    // give 140, then clamped to 0 through the holder width.
                    int x = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(x, holder.getWidth())), 0);
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // With a 300 px holder, 151 opens and 150 shuts, since 300 / 2 is 150 and the
                    // test is strict.
                    boolean open = getScrollX() > holder.getWidth() / 2;
                    smoothScrollTo(open ? holder.getWidth() : 0);
                    if (onSlideListener != null) {
                        onSlideListener.onSlide(this, open ? SLIDE_STATUS_ON : SLIDE_STATUS_OFF);
                    }
                }
                dragging = false;
                break;
        }
        // Consuming every event, down included, keeps later moves and the release coming here.
        return true;
    }

    private void down(MotionEvent ev) {
        downX = lastX = ev.getX();
        downY = ev.getY();
        dragging = false;
        // Stops any running snap, so the new touch starts from the offset the row has now.
        scroller.abortAnimation();
    }

    /** A move wider than it is tall and past the touch slop starts a drag, kept from the list. */
    private boolean startDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        if (!dragging && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
            dragging = true;
            lastX = ev.getX();
            // Keeps the parent list from taking the gesture for vertical scrolling while the row
            // slides.
            getParent().requestDisallowInterceptTouchEvent(true);
            if (onSlideListener != null) {
                onSlideListener.onSlide(this, SLIDE_STATUS_START_SCROLL);
            }
        }
        return dragging;
    }

    private void smoothScrollTo(int x) {
        int dx = x - getScrollX();
        // Takes 2 ms per pixel: closing from 300 px lasts 600 ms.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.abs(dx) * 2);
        invalidate();
    }

    @Override
    public void computeScroll() {
        // Each draw applies the scroller's next offset and asks for another frame until the
        // animation ends.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    public interface OnSlideListener {
        /** status: SLIDE_STATUS_ON (2) open, SLIDE_STATUS_OFF (0) closed, 1 dragging. */
        void onSlide(View view, int status);
    }
}
