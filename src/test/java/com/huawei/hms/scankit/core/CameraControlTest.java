/*
 * Tests camera setup, zoom and preview-frame delivery against Robolectric's shadow camera.
 * openCamera gives each test a camera with two preview sizes, so the configuration step has a real
 * choice to make. The first test passes one camera through configuration, then zoom, then the
 * frame callback and its worker thread, and finally ends that thread with a message. The second
 * test checks that the focus handler asks for auto focus again once its callback has fired and the
 * main looper has moved on.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.hardware.Camera;
import android.os.Looper;
import android.os.Message;

import com.chavesgu.scan.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;

/**
 * J5: camera control for a live scan on Robolectric's camera.
 */
@RunWith(RobolectricTestRunner.class)
public class CameraControlTest {
    /**
     * Gives each test a camera whose only preview sizes are 640x480 and 1280x720:
     * initSupportedPreviewSizes clears the shadow's list first, and setParameters writes the
     * seeded sizes back to the camera.
     */
    private static Camera openCamera() {
        Camera camera = Camera.open();
        Camera.Parameters parameters = camera.getParameters();
        ShadowCamera.ShadowParameters shadow = shadowOf(parameters);
        shadow.initSupportedPreviewSizes();
        shadow.addSupportedPreviewSize(640, 480);
        shadow.addSupportedPreviewSize(1280, 720);
        camera.setParameters(parameters);
        return camera;
    }

    @Test
    public void configureZoomAndFrames() throws Exception {
        Camera camera = openCamera();
        // The requested 1280x720 matches a supported size exactly, so it is taken as it stands.
        new CameraConfigManager().configure(camera, new CameraSettings(new Point(1280, 720), 1, "", false));
        assertEquals(1280, camera.getParameters().getPreviewSize().width);
        assertEquals(720, camera.getParameters().getPreviewSize().height);
        // 1000x750 has a ratio of 1.333; 640x480 is also 1.333 while 1280x720 is 1.778, so the
        // smaller size is chosen even though neither matches exactly.
        new CameraConfigManager().configure(camera, new CameraSettings(new Point(1000, 750), 1, "", false));
        // no exact size: the closest aspect ratio (4:3) wins
        assertEquals(640, camera.getParameters().getPreviewSize().width);

        CameraZoomController zoom = new CameraZoomController();
        // no camera yet: no zoom state, as the other calls do nothing
        assertNull(zoom.getZoomInfo());
        zoom.setCamera(camera);
        // Once a camera is attached, a zoom of 3 is reported back unchanged by getZoomInfo.
        zoom.setZoom(3);
        assertEquals(3, zoom.getZoomInfo().getZoom());

        List<byte[]> frames = new ArrayList<>();
        ServiceThread thread = new ServiceThread(RuntimeEnvironment.getApplication());
        PreviewFrameCallback callback = new PreviewFrameCallback(thread, frames::add);
        assertTrue(thread.isAlive());
        // Buffer sized as a 4:2:0 YUV frame of 640x480: 307200 luma bytes plus half as many chroma
        // bytes, 460800 in all.
        byte[] frame = new byte[640 * 480 * 3 / 2];
        // This first frame can arrive before the thread has built its handler, yet it still
        // reaches the consumer as the very same array.
        callback.onPreviewFrame(frame, camera);
        assertSame(frame, frames.get(0));
        // Polls up to 100 times at 10 ms, about one second, until the handler exists, so the
        // second frame takes the path that posts messages to the thread.
        for (int i = 0; i < 100 && thread.handler == null; i++) {
            Thread.sleep(10);
        }
        callback.onPreviewFrame(frame, camera);
        assertEquals(2, frames.size());
        // the start and stop messages of the frame were handled on the thread without ending it
        Thread.sleep(100);
        assertTrue(thread.isAlive());
        // A message with this what value makes the thread leave its loop; join then waits up to
        // two seconds for it to end.
        Message.obtain(thread.handler, R.interpolator.btn_checkbox_unchecked_mtrl_animation_interpolator_0)
            .sendToTarget();
        thread.join(2000);
        assertTrue(!thread.isAlive());
        camera.release();
    }

    @Test
    public void focusRestartsAfterEachAutoFocus() {
        Camera camera = openCamera();
        Camera.Parameters parameters = camera.getParameters();
        // the focus modes that allow auto focus are hidden (blank) names
        parameters.setFocusMode("");
        camera.setParameters(parameters);
        FocusCallbackHandler focus = new FocusCallbackHandler(camera);
        // start issues the first auto-focus request, and invokeAutoFocusCallback answers it.
        focus.start();
        ShadowCamera shadowCamera = shadowOf(camera);
        shadowCamera.invokeAutoFocusCallback(true, camera);
        // Moving the main looper on by two seconds runs the delayed restart that the callback
        // queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // start() ran again after the interval: a second auto-focus request is pending
        shadowCamera.invokeAutoFocusCallback(true, camera);
        camera.release();
    }
}
