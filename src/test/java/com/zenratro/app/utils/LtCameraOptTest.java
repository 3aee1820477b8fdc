/*
 * Checks LtCameraOpt against Robolectric's camera and MediaCodec shadows. Two cameras are
 * registered with the front one at index 0, an encoder for video/avc is installed, and one NV21
 * preview frame is fired through the camera's preview callback. The raw frame must reach the
 * caller as the same array, and the encoded frame as a copy.
 */
package com.zenratro.app.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.view.SurfaceView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.dramenix.xiaoxiao.AppTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaCodec;

public class LtCameraOptTest extends AppTest {

    /**
     * The front camera's preview frames reach the caller as they come and H.264-encoded; turning
     * to the back camera keeps the preview size.
     */
    @Test
    public void encodesPreviewFrames() throws Exception {
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        ShadowCamera.addCameraInfo(1, new Camera.CameraInfo());
        // The phone's encoder: a start code, then the frame it is given.
        ShadowMediaCodec.addEncoder("video/avc", new ShadowMediaCodec.CodecConfig(64, 64, (in, out) -> {
            out.put(new byte[] {0, 0, 0, 1});
            out.put(in);
        }));
        List<byte[]> yuv = new ArrayList<>();
        List<byte[]> h264 = new ArrayList<>();
        LtCameraOpt opt = new LtCameraOpt();
        opt.setLtCameraOptCallBack(new LtCameraOptCallBack() {
            @Override
            public void onCameraYuvNv21CallBack(byte[] data) {
                yuv.add(data);
            }

            @Override
            public void onCameraH264CallBack(byte[] data, int nLen) {
                // Only nLen bytes are copied, because the buffer passed in may be longer than the
                // frame.
                h264.add(Arrays.copyOf(data, nLen));
            }
        });
        // The preview is requested at 4 × 2, and 1 is the success result the call must return.
        assertEquals(1, opt.initCameara(new SurfaceView(RuntimeEnvironment.getApplication()).getHolder(), 4, 2));

        // NV21 4 × 2: eight bytes of Y, then V and U for each 2 × 2 block.
        byte[] frame = {1, 2, 3, 4, 5, 6, 7, 8, 20, 10, 21, 11};
        // mCamera is private, so reflection reaches the Camera whose preview callback the shadow
        // can fire.
        Field camera = LtCameraOpt.class.getDeclaredField("mCamera");
        camera.setAccessible(true);
        shadowOf((Camera) camera.get(opt)).invokePreviewCallback(frame);

        assertSame(frame, yuv.get(0));
        // After the start code the eight Y bytes are unchanged, and each pair 20, 10 and 21, 11
        // comes out swapped as 10, 20 and 11, 21.
        assertArrayEquals(new byte[] {0, 0, 0, 1, 1, 2, 3, 4, 5, 6, 7, 8, 10, 20, 11, 21}, h264.get(0));

        // After change() switches cameras, the preview size must still be 4 × 2.
        opt.change();
        Camera.Size size = ((Camera) camera.get(opt)).getParameters().getPreviewSize();
        assertEquals(4, size.width);
        assertEquals(2, size.height);
        opt.destroyCamera();
    }
}
