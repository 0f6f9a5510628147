/*
 * Runs on the main thread and alternates with a decode thread. The constructor starts that thread
 * and the preview, then asks the camera for one frame, which the camera posts to decodeHandler.
 * decode runs ZXing on the frame and posts DECODE_SUCCEEDED or DECODE_FAILED back to this handler.
 * A failure requests the next frame and redraws the viewfinder; a success clears running and
 * passes the Result to the activity. CameraManager must already hold an open camera.
 */
package com.renrifen.smartlock.zxing.decoding;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.renrifen.smartlock.activity.CodeScanActivity;
import com.renrifen.smartlock.zxing.camera.CameraManager;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan: preview frames are decoded one at a time on a decode thread until one holds a
 * code (QR codes unless decodeFormats says otherwise), whose Result goes to the activity.
 */
public final class CaptureActivityHandler extends Handler {
	/**
	 * DECODE goes to decodeHandler, while DECODE_SUCCEEDED and DECODE_FAILED come back to this
	 * handler.
	 */
	private static final int DECODE = 1;
	private static final int DECODE_SUCCEEDED = 2;
	private static final int DECODE_FAILED = 3;
	private final CodeScanActivity activity;
	/**
	 * One reader is reused for every frame and reset after each one.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();
	private final HandlerThread decodeThread = new HandlerThread("decode");
	private final Handler decodeHandler;
	private boolean running = true;

	public CaptureActivityHandler(CodeScanActivity activity, Vector<BarcodeFormat> decodeFormats,
								  String characterSet) {
		this.activity = activity;
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// A null or empty format list means only QR codes are decoded.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats == null || decodeFormats.isEmpty()
				? EnumSet.of(BarcodeFormat.QR_CODE) : decodeFormats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread.start();
		// Tied to the decode thread's looper, so the slow decode stays off the main thread.
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		// requestPreviewFrame does nothing unless the preview is running, so the preview must
		// start first.
		CameraManager.get().startPreview();
		requestFrame();
	}

	private void requestFrame() {
		CameraManager.get().requestPreviewFrame(decodeHandler, DECODE);
		activity.drawViewfinder();
	}

	// on the decode thread
	private void decode(byte[] data, int width, int height) {
		Result result = null;
		try {
			// The crop covers the whole frame rather than the framing square. For a 1280x720
			// frame, all 921600 luminance bytes at the start of the NV21 data are scanned.
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(
					new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false))));
		} catch (ReaderException e) {
			// no code in this frame
		} finally {
			// Resetting in finally keeps state from this frame out of the next one, even when no
			// code was found.
			reader.reset();
		}
		// The message targets this handler, so the result is handled on the main thread.
		obtainMessage(result != null ? DECODE_SUCCEEDED : DECODE_FAILED, result).sendToTarget();
	}

	@Override
	public void handleMessage(Message msg) {
		// Drops results that arrive after a success or after quitSynchronously.
		if (!running) {
			return;
		}
		if (msg.what == DECODE_SUCCEEDED) {
			// Cleared before handleDecode so that no later message can deliver a second result.
			running = false;
			activity.handleDecode((Result) msg.obj, null);
		} else if (msg.what == DECODE_FAILED) {
			// Only one frame is in flight at a time, because the next is requested only after this
			// one fails.
			requestFrame();
		}
	}

	public void quitSynchronously() {
		running = false;
		CameraManager.get().stopPreview();
		// quit lets the decode thread finish its current message, and join waits up to 500 ms for
		// it.
		decodeThread.quit();
		try {
			decodeThread.join(500);
		} catch (InterruptedException e) {
		}
		// Removes results the decode thread had already posted.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
