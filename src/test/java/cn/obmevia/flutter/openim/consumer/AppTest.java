/*
 * Robolectric tests of the app's Android side. They check that MainActivity's engine carries the
 * photo browser plug-in and answers method calls. They check that the plug-in alone answers while
 * its engine lives. They also cover ScreenCaptureService: it queues callbacks until started in the
 * foreground, runs them at once while running, stops when its task is removed and drops queued
 * callbacks when destroyed. Each check drives the main looper by hand, so queued work runs only at
 * the idle calls.
 */
package cn.obmevia.flutter.openim.consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.example.photo_browser.PhotoBrowserPlugin;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowService;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
    /** The reply to one call: "success:<value>", "error:<code>" or "notImplemented". */
    private static String call(BinaryMessenger messenger, String method) {
        // Every callback appends to this list, and the assertion right after send needs exactly
        // one entry, so the handler must answer before send returns; no reply, or a doubled one,
        // fails the test.
        List<String> reply = new ArrayList<>();
        messenger.send("", new MethodCall(method, null), new MethodChannel.Result() {
            @Override
            public void success(Object result) {
                reply.add("success:" + result);
            }

            @Override
            public void error(String errorCode, String errorMessage, Object errorDetails) {
                reply.add("error:" + errorCode);
            }

            @Override
            public void notImplemented() {
                reply.add("notImplemented");
            }
        });
        assertEquals(1, reply.size());
        return reply.get(0);
    }

    @Test
    public void startConfiguresTheEngineAndItsChannel() {
        // setup() takes the activity through create, start and resume, so its engine and channel
        // handlers are in place before any call.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        assertTrue(activity.getWindow() != null && !activity.isFinishing());
        FlutterEngine engine = activity.getFlutterEngine();
        // The plug-in must be registered even though the activity's own handler answers calls on
        // the channel below.
        assertTrue(engine.getPlugins().has(PhotoBrowserPlugin.class));
        Application app = RuntimeEnvironment.getApplication();

        // the activity's handler, set after the plug-in's on the same channel name, answers the stop method
        assertEquals("success:null", call(engine.getDartExecutor().getBinaryMessenger(), ""));
        // The call must have asked to stop the capture service, which the application shadow
        // records as the next stopped service.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(ScreenCaptureService.class.getName(), stopped.getComponent().getClassName());
        // A method name the handler does not know gets notImplemented, not an error.
        assertEquals("notImplemented", call(engine.getDartExecutor().getBinaryMessenger(), "other"));
        controller.destroy();
    }

    @Test
    public void photoBrowserPluginAnswersWhileAttached() {
        // A bare engine with only the registrant's plug-in, so the plug-in's own handler answers
        // and returns the OS release string.
        FlutterEngine engine = new FlutterEngine(RuntimeEnvironment.getApplication());
        io.flutter.plugins.GeneratedPluginRegistrant.registerWith(engine);
        BinaryMessenger messenger = engine.getDartExecutor().getBinaryMessenger();
        assertEquals("success:" + Build.VERSION.RELEASE, call(messenger, ""));
        assertEquals("notImplemented", call(messenger, "other"));
        // Once the engine is destroyed, send must report false, meaning nothing is delivered any
        // more.
        engine.destroy();
        assertFalse(messenger.send("", new MethodCall("", null), new MethodChannel.Result() {
            public void success(Object result) { }
            public void error(String errorCode, String errorMessage, Object errorDetails) { }
            public void notImplemented() { }
        }));
    }

    @Test
    public void screenCaptureRunsCallbacksOnceStartedInTheForeground() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        // The request starts the service and queues the callback; the looper idle that follows
        // shows the callback waits for the service start.
        ScreenCaptureService.runWhenProjectionReady(app, () -> ran.add("first"));
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(ScreenCaptureService.class.getName(), start.getComponent().getClassName());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());

        // startCommand(0, 1) passes flags 0 and start id 1, as the system would for the first
        // start.
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class, start)
                .create().startCommand(0, 1);
        ShadowService shadow = shadowOf(service.get());
        assertNotNull(shadow.getLastForegroundNotification());
        // The foreground notification must carry FLAG_ONGOING_EVENT, so it cannot be swiped away
        // while capture runs.
        assertTrue((shadow.getLastForegroundNotification().flags & android.app.Notification.FLAG_ONGOING_EVENT) != 0);
        // Only after the start command and a looper idle does the queued callback run, exactly
        // once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first"), ran);

        // while it runs, a callback is posted at once and no second start is asked for
        ScreenCaptureService.runWhenProjectionReady(app, () -> ran.add("second"));
        // A null next started service proves no second start was requested while the service is
        // running.
        assertNull(shadowOf(app).getNextStartedService());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("first", "second"), ran);

        // Removing the task must make the service stop itself; destroy then ends its lifecycle.
        service.get().onTaskRemoved(null);
        assertTrue(shadow.isStoppedBySelf());
        service.destroy();
    }

    @Test
    public void destroyDropsPendingCallbacks() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> ran = new ArrayList<>();
        ServiceController<ScreenCaptureService> service = Robolectric.buildService(ScreenCaptureService.class).create();
        // The callback is queued while a created but never started service exists, then that
        // service is destroyed.
        ScreenCaptureService.runWhenProjectionReady(app, () -> ran.add("dropped"));
        service.destroy();
        // A later full start and destroy of a new instance, plus a looper idle, must not run the
        // dropped callback.
        Robolectric.buildService(ScreenCaptureService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ran.isEmpty());
    }
}
