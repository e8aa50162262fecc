package com.meizu.cloud.pushsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.RecordingCallback;

import java.lang.reflect.Field;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J1: a push intent reaches NotificationService and the one handler that takes it. */
@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();

    @Before
    @After
    public void resetClient() throws Exception {
        Field instance = PushIntentDispatcher.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void serviceRoutesIntentToThroughHandler() throws Exception {
        PushIntentDispatcher.getInstance(app).setHandlerCallback(callback);
        // with the hidden action and extra names blank, a message intent is the pass-through handler's raw action
        Intent intent = new Intent("").putExtra("", "hello");
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);
        for (int i = 0; i < 100 && callback.events.isEmpty(); i++) {
            Thread.sleep(50);
        }
        assertEquals("[onMessageIntent:]", callback.events.toString());
    }

    @Test
    public void intentNoHandlerTakesIsRefused() {
        PushIntentDispatcher client = PushIntentDispatcher.getInstance(app);
        client.setHandlerCallback(callback);
        assertFalse(client.dispatch(new Intent("other.action")));
        assertTrue(callback.events.isEmpty());
    }
}
