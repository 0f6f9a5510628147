/*
 * Runs CameraView's decoding path without a screen. The shadow gives SurfaceView a holder whose
 * Surface is backed by a SurfaceTexture. ShadowMediaCodec registers an H.264 decoder that records
 * how many bytes each input buffer holds. Frames go in through EsongLib's OnStream, and the test
 * checks that they reach the decoder whole and that the I-frame listener fires once.
 */
package com.renrifen.smartlock.view;

import android.graphics.SurfaceTexture;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaCodec;
import org.robolectric.shadows.ShadowSurfaceView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = CameraViewTest.ShadowShownSurfaceView.class)
public class CameraViewTest {

    // Robolectric's holder has no surface; a shown SurfaceView's holder has a valid one.
    @Implements(SurfaceView.class)
    public static class ShadowShownSurfaceView extends ShadowSurfaceView {
        private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
            // Made once per shadow, so every getHolder call returns the same surface.
            private final Surface surface = new Surface(new SurfaceTexture(0));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };

        @Implementation
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    @Test
    public void fedFramesReachTheDecoderAndIFrameIsReported() {
        final List<Integer> decoded = new ArrayList<>();
        // Records in.remaining() for each buffer the decoder takes, so the sizes can be matched
        // against the frame lengths.
        ShadowMediaCodec.addDecoder("video/avc", new ShadowMediaCodec.CodecConfig(1024, 1024,
                (in, out) -> decoded.add(in.remaining())));
        CameraView view = new CameraView(RuntimeEnvironment.getApplication(), null);
        final int[] iFrames = {0};
        view.setOnIFrameListener(() -> iFrames[0]++);
        // Called by hand because no window creates the surface; 640x480 matches the size the
        // frames are sent with.
        view.surfaceCreated(view.getHolder());
        view.surfaceChanged(view.getHolder(), 0, 640, 480);

        // Both frames start with the 4-byte start code. The low five bits of 0x65 give NAL type 5,
        // an IDR slice, and 0x41 gives type 1.
        byte[] idr = {0, 0, 0, 1, 0x65, 1, 2, 3};
        byte[] p = {0, 0, 0, 1, 0x41, 4, 5};
        EsongLib.GetInstance().OnStream(1, idr, 0, 0, 640, 480, idr.length, 2);
        EsongLib.GetInstance().OnStream(1, p, 0, 0, 640, 480, p.length, 1);
        // 8 and 7 are the full lengths of idr and p, so neither frame was cut or merged.
        assertEquals(Arrays.asList(8, 7), decoded);
        // Only the IDR frame fires the listener.
        assertEquals(1, iFrames[0]);
    }
}
