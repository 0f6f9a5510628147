/*
 * Redraws itself on a timer, because each onDraw schedules the next one. While the camera is open
 * it redraws every 20 ms, covering only the framing square. While getFramingRect is null it draws
 * nothing and polls every 200 ms, unless the camera failed to open; then it calls the listener
 * once and stops polling. drawViewfinder only asks for an immediate redraw.
 */
package com.renrifen.smartlock.zxing.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.renrifen.smartlock.activity.CodeScanActivity;
import com.renrifen.smartlock.zxing.camera.CameraManager;

/**
 * Drawn over the camera preview: a dimmed mask around the framing square and the scan line
 * (CodeScanActivity.scan_mid) moving down it. Tells its listener when the camera is disabled.
 */
public final class ViewfinderView extends View {
	private static final long ANIMATION_DELAY = 20L;
	/**
	 * An alpha of 0x60 out of 0xFF lets the preview show through the dimmed area.
	 */
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF1E88E5;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Rect lineRect = new Rect();
	private int slideTop = -1;
	private OnDisableCameraListener onDisableCameraListener;

	public interface OnDisableCameraListener {
		void onDisable();
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnDisableCameraListener(OnDisableCameraListener listener) {
		onDisableCameraListener = listener;
	}

	public void drawViewfinder() {
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		CameraManager manager = CameraManager.get();
		Rect frame = manager.getFramingRect();
		if (frame == null) {
			if (manager.isDisabled() && onDisableCameraListener != null) {
				onDisableCameraListener.onDisable();
			} else {
				// the camera opens with the surface: look again shortly
				postInvalidateDelayed(ANIMATION_DELAY * 10);
			}
			return;
		}
		int width = canvas.getWidth();
		int height = canvas.getHeight();
		paint.setColor(MASK_COLOR);
		// These four bands cover everything except the framing square: the full width above it,
		// its left and right sides, and the full width below it.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		paint.setColor(FRAME_COLOR);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(4);
		canvas.drawRect(frame, paint);
		paint.setStyle(Paint.Style.FILL);
		// slideTop starts at -1, above any frame, so the first draw puts the line at the top. It
		// then moves 5 px per draw and wraps within 8 px of the bottom. With top 300 and bottom
		// 732, the line goes 300, 305, …, 725, then back to 300.
		slideTop = slideTop < frame.top || slideTop >= frame.bottom - 8 ? frame.top : slideTop + 5;
		if (CodeScanActivity.scan_mid != null) {
			lineRect.set(frame.left, slideTop, frame.right, slideTop + 8);
			canvas.drawBitmap(CodeScanActivity.scan_mid, null, lineRect, null);
		}
		// Only the square is invalidated, since the mask around it does not change.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}
}
