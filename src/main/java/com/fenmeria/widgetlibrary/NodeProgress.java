/*
 * Draws circles spaced evenly across the width, each joined to the one before it by a line, and
 * colours each by whether its index is at most node. setNode stores the value in a volatile field
 * and calls postInvalidate, so the next draw on the UI thread picks it up.
 */
package com.fenmeria.widgetlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of NODE_COUNT nodes joined by a line; nodes up to the current one (0-based, -1 none)
 * are drawn as reached. setNode may be called from any thread.
 */
public class NodeProgress extends View {
	public static final int NODE_COUNT = 4;
	private static final int REACHED = 0xFF1E88E5;
	private static final int UNREACHED = Color.LTGRAY;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * -1 leaves every node unreached, and any value of NODE_COUNT - 1 or more marks all of them
	 * reached.
	 */
	private volatile int node = -1;

	public NodeProgress(Context context) {
		this(context, null);
	}

	public NodeProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setNode(int node) {
		this.node = node;
		postInvalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The wanted height is 24 dp, and the width is whatever the parent offers.
		int height = (int) (24 * getResources().getDisplayMetrics().density);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// For example, at 300×24 px the radius is 8 and the step is (300 - 16) / 3 ≈ 94.7, giving
		// centres at 8, 102.7, 197.3 and 292.
		float radius = getHeight() / 3f;
		float cy = getHeight() / 2f;
		float step = (getWidth() - 2 * radius) / (NODE_COUNT - 1);
		paint.setStrokeWidth(radius / 3);
		for (int i = 0; i < NODE_COUNT; i++) {
			float cx = radius + i * step;
			paint.setColor(i <= node ? REACHED : UNREACHED);
			canvas.drawCircle(cx, cy, radius, paint);
			if (i > 0) {
				// The line before node i takes i's colour and runs from the previous circle's edge
				// to this circle's edge.
				canvas.drawLine(cx - step + radius, cy, cx - radius, cy, paint);
			}
		}
	}
}
