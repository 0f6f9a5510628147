package com.renrifen.smartlock.zxing.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import java.io.IOException;

/**
 * Owns the back camera of the scanner: opens it on a surface, runs the preview and hands single
 * preview frames (NV21, preview size) to a handler.
 */
public final class CameraManager {
	private static CameraManager cameraManager;
	private final Context context;
	private Camera camera;
	private Camera.Size previewSize;
	private boolean previewing;
	private boolean disabled;
	private Rect framingRect;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				// in use by another app, or disabled by policy
				disabled = true;
				throw e;
			}
			if (camera == null) {
				throw new IOException("no back camera");
			}
			disabled = false;
			camera.setPreviewDisplay(holder);
			previewSize = camera.getParameters().getPreviewSize();
		}
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public boolean isDisabled() {
		return disabled;
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to handler as message what, with arg1/arg2 its width/height.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera camera) {
					handler.obtainMessage(what, previewSize.width, previewSize.height, data).sendToTarget();
				}
			});
		}
	}

	/**
	 * The square, in screen pixels, where the user aims the code; null while the camera is closed.
	 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 3;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
