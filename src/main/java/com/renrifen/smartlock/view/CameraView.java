/*
 * Shows a live H.264 stream by decoding frames with MediaCodec straight onto this view's Surface.
 * Once the surface exists, surfaceCreated registers a listener on the EsongLib singleton. Each
 * frame that arrives while the Surface is valid notifies the listeners, builds the decoder on
 * first use from that frame's size, and is fed through decodeUpdate. onResume drops the decoder
 * and re-registers the holder callback, so the next surface rebuilds both the listener and the
 * decoder.
 */
package com.renrifen.smartlock.view;

import android.content.Context;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.nio.ByteBuffer;

public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
    /**
     * Counts frames queued to the decoder and sets their timestamps; it is never reset, even when
     * the decoder is rebuilt.
     */
    private int mFrameIndex = 0;//解码给定帧图计数
    /**
     * Null until the first frame arrives on a valid surface, and set back to null by release,
     * which makes the next frame build a fresh decoder.
     */
    private MediaCodec mMediaDecoder;//安卓解码器
    private SurfaceHolder surfaceHolder;//surface
    /**
     * Decoder output target; null before surfaceChanged and after surfaceDestroyed.
     */
    private Surface mSurface;
    private OnIFrameListener iFrameListener;
    private OnOpenStreamListener openStreamListener;

    public CameraView(Context context) {
        super(context);
    }

    /**
     * Only this constructor registers the holder callback; views made with the other two get it
     * only once onResume runs.
     */
    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceHolder = getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }

    public CameraView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * i帧回调
     *
     * @param iFrameListener
     */
    public void setOnIFrameListener(OnIFrameListener iFrameListener) {
        this.iFrameListener = iFrameListener;
    }

    /**
     * 监听打开视频流
     *
     * @param openStreamListener
     */
    public void setOnOpenStreamListener(OnOpenStreamListener openStreamListener) {
        this.openStreamListener = openStreamListener;
    }

    public interface OnOpenStreamListener {
        void onStreamOpen();
    }

    public interface OnIFrameListener {
        void onIFrame();
    }

    /**
     * surface后创建监听
     *
     * @param holder
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // EsongLib keeps one listener, so this replaces any listener registered before, including
        // one from an earlier view.
        InitNativeCallback();
    }

    /**
     * surface改变监听
     *
     * @param holder
     * @param format
     * @param width
     * @param height
     */
    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // Reads the Surface from the stored holder, not the argument; the decoder is configured
        // against whatever Surface is here when the first frame arrives.
        mSurface = surfaceHolder.getSurface();
    }

    /**
     * surface销毁后监听
     *
     * @param holder
     */
    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Nulling afterwards makes the stream callback drop frames instead of decoding onto a
        // released surface.
        if (mSurface != null) {
            mSurface.release();
        }
        mSurface = null;
    }

    public void onResume() {
        if (surfaceHolder != null) {
            // Detaching first keeps this view from being registered twice on the same holder.
            surfaceHolder.removeCallback(this);
            surfaceHolder = null;
        }
        // With the decoder gone, the first frame after the surface returns goes through
        // setupDecoder again.
        release();
        surfaceHolder = getHolder();
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        surfaceHolder.addCallback(this);
    }


    /**
     * 注册视频流回调，首帧到达时创建解码器
     */
    private void InitNativeCallback() {
        EsongLib.GetInstance().setStreamListener(new EsongLib.OnStreamListener() {
            @Override
            public void OnStream(int hDevice, byte[] pDecData, int current, int total, int width, int height, int size, int frameType) {
                // Frames that arrive without a usable surface are discarded, not buffered.
                if (mSurface != null && mSurface.isValid()){
                    // Fires on every delivered frame, not just the first.
                    if(openStreamListener!=null)openStreamListener.onStreamOpen();
                    if(frameType==2 && iFrameListener!=null)iFrameListener.onIFrame();
                    if (mMediaDecoder != null){
                         decodeUpdate(pDecData, size);
                    }else if (setupDecoder("video/avc", width, height)) {
                            decodeUpdate(pDecData, size);
                    }
                }
            }
        });
    }

    /**
     * 线程锁，防止多线程竞争取帧
     *
     * @param data
     * @param size
     */
    private synchronized void decodeUpdate(byte[] data, int size) {
        // From API 21 the per-index getInputBuffer is used; older releases index into the array
        // from getInputBuffers.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            offerDecoderApi21(data, size);
        } else {
            offerDecoder(data, size);
        }
    }


    private boolean setupDecoder(String mime, int width, int height) {
        MediaFormat mediaFormat = MediaFormat.createVideoFormat(mime, width, height);
        mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, 1);
        mediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, 1);
        boolean isok = true;
        try {
            // Returns false only when creating, configuring or starting the codec throws, after
            // logging the message.
            mMediaDecoder = MediaCodec.createDecoderByType(mime);
            if (mSurface != null && mSurface.isValid()) {
                mMediaDecoder.configure(mediaFormat, mSurface, null, 0);
                mMediaDecoder.start();
            }
        } catch (Exception e) {
            Log.e("CamreaView", " MediaCodec == "+e.getMessage());
            isok = false;
        }
        return isok;
    }

    //安卓4.4.4 及之前用此方法
    private void offerDecoder(byte[] input, int length) {
        try {
            ByteBuffer[] inputBuffers = mMediaDecoder.getInputBuffers();
            // A timeout of -1 blocks until an input buffer is free, so a stalled decoder also
            // stalls the stream callback.
            int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
                // Timestamps are microseconds at 30 fps: frame 3 gives 3 * 1000000 / 30 = 100000;
                // the long literal keeps the product from overflowing int.
                long pts = mFrameIndex++ * 1000000L / 30;
                inputBuffer.clear();
                inputBuffer.put(input, 0, length);
                mMediaDecoder.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            // A zero timeout polls without waiting; the loop renders every output buffer already
            // decoded and stops at the first negative status, such as try-again or a format
            // change.
            int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable t) {
            // Any failure discards the decoder, so the next frame rebuilds it through
            // setupDecoder.
            release();
        }
    }

    //安卓5.X 开始可用此方法
    private void offerDecoderApi21(byte[] input, int length) {
        try {
            int inputBufferIndex = mMediaDecoder.dequeueInputBuffer(-1);
            if (inputBufferIndex >= 0) {
                ByteBuffer inputBuffer=mMediaDecoder.getInputBuffer(inputBufferIndex);
                long pts = mFrameIndex++ * 1000000L / 30;
                inputBuffer.clear();
                inputBuffer.put(input, 0, length);
                mMediaDecoder.queueInputBuffer(inputBufferIndex, 0, length, pts, 0);
            }
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            while (outputBufferIndex >= 0) {
                mMediaDecoder.releaseOutputBuffer(outputBufferIndex, true);
                outputBufferIndex = mMediaDecoder.dequeueOutputBuffer(bufferInfo, 0);
            }
        } catch (Throwable t) {
            release();
        }
    }

    /**
     * Called by onResume and by both decode methods on failure; a second call does nothing because
     * the field is already null.
     */
    public void release() {
        if (mMediaDecoder != null) {
            mMediaDecoder.release();
            mMediaDecoder = null;
        }
    }

}
