package com.meizu.cloud.pushsdk.handler.dispatch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J3: a deferred notification comes back and is shown; the queue replays on its broadcast. */
@RunWith(RobolectricTestRunner.class)
public class DeferredMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private static MessageV3 message(String pkg, String taskId) {
        MessageV3 msg = MessageV3.parse(pkg, pkg, "1", "dev", taskId, "s", "{\"\":{}}", false, 0L);
        return msg;
    }

    @Test
    public void replayedMessageIsShownAndHandedOn() {
        final List<String> shown = new ArrayList<>();
        NotificationCallback recorder = new NotificationCallback() {
            @Override
            public void show(MessageV3 message) {
                shown.add(message.getTaskId());
            }

            @Override
            public void onNotificationClick(MessageV3 message) {
            }
        };
        ShowMessageHandler handler = new ShowMessageHandler(app, new RecordingCallback());
        MessageV3 msg = handler.parseMessageV3(new Intent("").putExtra("", message(app.getPackageName(), "t7")));
        handler.showNotification(msg, recorder);
        assertEquals("[t7]", shown.toString());
    }

    @Test
    public void queueReplaysOnBroadcastOnlyLastKeepsAlerts() throws Exception {
        PendingIntentQueue queue = new PendingIntentQueue(app);
        queue.addPendingIntent(new Intent("a").setPackage(app.getPackageName()).putExtra("", message("p1", "t1")), "p1");
        queue.addPendingIntent(new Intent("b").setPackage(app.getPackageName()).putExtra("", message("p2", "t2")), "p2");
        // a later intent for the same package replaces the earlier one
        queue.addPendingIntent(new Intent("c").setPackage(app.getPackageName()).putExtra("", message("p2", "t3")), "p2");
        app.sendBroadcast(new Intent(""));
        ShadowLooper.idleMainLooper();
        List<Intent> started = new ArrayList<>();
        for (int i = 0; i < 100 && started.size() < 2; i++) {
            Thread.sleep(50);
            Intent next = shadowOf(app).getNextStartedService();
            if (next != null) {
                started.add(next);
            }
        }
        assertEquals(2, started.size());
        assertEquals("a", started.get(0).getAction());
        assertEquals("c", started.get(1).getAction());
        MessageV3 first = started.get(0).getParcelableExtra("");
        MessageV3 last = started.get(1).getParcelableExtra("");
        assertNotNull(first);
        assertFalse(first.getAdvanceSetting().getNotifyType().isSound());
        assertTrue(last.getAdvanceSetting().getNotifyType().isSound());
    }
}
