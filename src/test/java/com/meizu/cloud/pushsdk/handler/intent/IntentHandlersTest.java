package com.meizu.cloud.pushsdk.handler.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.notification.NotificationCallback;
import com.meizu.cloud.pushsdk.notification.StyledNotification;
import com.meizu.cloud.pushsdk.notification.system.AndroidTextNotification;
import com.meizu.cloud.pushsdk.util.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J2 notification message, J4 click, J5 pass-through, J6 token and status. */
@RunWith(RobolectricTestRunner.class)
public class IntentHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();

    static MessageV3 message(String json) {
        return MessageV3.parse(RuntimeEnvironment.getApplication().getPackageName(),
                RuntimeEnvironment.getApplication().getPackageName(), "1700000000", "dev", "t1", "s1", json, false, 0L);
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void notificationMessageIsShownInItsStyle() {
        NotificationMessageHandler handler = new NotificationMessageHandler(app, callback);
        MessageV3 msg = message("{\"title\":\"t\",\"content\":\"c\",\"notifyId\":7,\"style\":{\"base\":2,\"inner\":1}}");
        NotificationCallback notification = handler.buildNotification(msg);
        assertTrue(notification instanceof AndroidTextNotification);
        handler.displayNotification(msg, notification);
        Notification posted = shadowOf(notificationManager()).getNotification(7);
        assertNotNull(posted);
        assertEquals("c", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_BIG_TEXT)));
        assertEquals(StyledNotification.CHANNEL_ID, posted.getChannelId());
        // no icon found by the hidden names: the app's icon
        assertEquals(app.getApplicationInfo().icon, posted.getSmallIcon().getResId());
    }

    @Test
    public void displayStateFollowsTimeWindowAndScreen() {
        NotificationMessageHandler handler = new NotificationMessageHandler(app, callback);
        long now = System.currentTimeMillis();
        assertEquals(3, handler.resolveDisplayState(message("{\"timeDisplay\":{\"start\":\"" + (now + 60000) + "\",\"end\":\"" + (now + 120000) + "\"}}")));
        assertEquals(2, handler.resolveDisplayState(message("{\"timeDisplay\":{\"start\":\"" + (now - 60000) + "\",\"end\":\"" + (now + 60000) + "\"}}")));
        assertEquals(1, handler.resolveDisplayState(message("{\"timeDisplay\":{\"start\":\"0\",\"end\":\"" + (now - 1) + "\"}}")));
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        assertEquals(4, handler.resolveDisplayState(message("{\"brightRemind\":true}")));
        assertEquals(0, handler.resolveDisplayState(message("{}")));
    }

    @Test
    public void messageIsTakenOnlyWithThePackageToken() {
        NotificationMessageHandler handler = new NotificationMessageHandler(app, callback);
        // once recursed forever; now the token check decides
        assertFalse(handler.checkMessage(message("{\"title\":\"t\"}"), ""));
        PackageUtils.saveToken(app, "tok-9", app.getPackageName());
        assertTrue(handler.checkMessage(message("{\"token\":\"tok-9\"}"), ""));
        assertFalse(handler.checkMessage(message("{\"token\":\"other\"}"), ""));
        // a whole notification intent stops at the token check
        assertFalse(handler.handleIntent(new Intent("").putExtra("", "")));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void clickOnPostedNotificationOpensItsTarget() {
        PackageUtils.saveToken(app, "tok-9", app.getPackageName());
        NotificationMessageHandler shown = new NotificationMessageHandler(app, callback);
        MessageV3 msg = message("{\"token\":\"tok-9\",\"clickType\":2,\"url\":\"https://example.org/x\"}");
        shown.displayNotification(msg, shown.buildNotification(msg));
        Notification posted = shadowOf(notificationManager()).getAllNotifications().get(0);
        Intent click = shadowOf(posted.contentIntent).getSavedIntent();
        NotificationClickHandler handler = new NotificationClickHandler(app, callback);
        // under blank keys the click intent's one extra is the message, so the handler's marker check refuses it
        assertFalse(handler.handleIntent(click));
        // the same intent with the marker the check reads under its own (hidden) key
        assertTrue(handler.handleIntent(new Intent(click) {
            @Override
            public String getStringExtra(String name) {
                return "";
            }
        }));
        assertEquals("[onNotificationClicked:t1]", callback.events.toString());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/x", opened.getDataString());
    }

    @Test
    public void passThroughMessageGoesToApp() {
        ThroughMessageHandler handler = new ThroughMessageHandler(app, callback);
        MessageV3 msg = new MessageV3();
        msg.setThroughMessage("hello");
        msg.setTaskId("t1");
        handler.displayNotification(msg, null);
        assertEquals("[onMessage:hello, onMessageWithParams:hello]", callback.events.toString());
    }

    @Test
    public void tokenIsSavedAndStatusClearsIt() {
        assertTrue(new TokenHandler(app, callback).handleIntent(new Intent("").putExtra("", "tok-1")));
        assertEquals("tok-1", PackageUtils.getToken(app, app.getPackageName()));
        assertTrue(new StatusHandler(app, callback).handleIntent(new Intent("")));
        assertEquals("", PackageUtils.getToken(app, app.getPackageName()));
        assertEquals("[onTokenReceived:tok-1, onStatusResult:true]", callback.events.toString());
    }
}
