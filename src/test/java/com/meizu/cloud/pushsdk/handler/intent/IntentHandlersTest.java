package com.meizu.cloud.pushsdk.handler.intent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import com.meizu.cloud.pushsdk.notification.flyme.FlymeStandardNotification;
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
        // under the blank keys base and inner style are one number: 0 is the vendor standard style, whose layout
        // (looked up by a blank name) is missing, so the content shows plainly: the "" object's text
        MessageV3 msg = message("{\"\":{\"\":0}}");
        NotificationCallback notification = handler.buildNotification(msg);
        assertTrue(notification instanceof FlymeStandardNotification);
        handler.displayNotification(msg, notification);
        Notification posted = shadowOf(notificationManager()).getAllNotifications().get(0);
        assertEquals("{\"\":0}", String.valueOf(posted.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertEquals(StyledNotification.CHANNEL_ID, posted.getChannelId());
        // no icon found by the hidden names: the app's icon
        assertEquals(app.getApplicationInfo().icon, posted.getSmallIcon().getResId());
    }

    @Test
    public void nullMessageIsNotDispatched() {
        new NotificationMessageHandler(app, callback).dispatchMessage(null);
        assertEquals("[]", callback.events.toString());
    }

    @Test
    public void displayStateFollowsTimeWindowAndScreen() {
        NotificationMessageHandler handler = new NotificationMessageHandler(app, callback);
        long later = System.currentTimeMillis() + 60000;
        // under the blank keys the ad option reads the value the time window would: a start time is taken as an
        // ad package (not installed, shown now); only an empty object reaches the window, open from 0 on
        assertEquals(0, handler.resolveDisplayState(message("{\"\":{\"\":\"" + later + "\"}}")));
        assertEquals(2, handler.resolveDisplayState(message("{\"\":{}}")));
        shadowOf((android.os.PowerManager) app.getSystemService(Context.POWER_SERVICE)).turnScreenOn(false);
        assertEquals(4, handler.resolveDisplayState(message("{\"\":true}")));
        assertEquals(0, handler.resolveDisplayState(message("{}")));
    }

    @Test
    public void messageIsTakenOnlyWithThePackageToken() {
        NotificationMessageHandler handler = new NotificationMessageHandler(app, callback);
        // once recursed forever; now the token check decides
        assertFalse(handler.checkMessage(message("{}"), ""));
        PackageUtils.saveToken(app, "tok-9", app.getPackageName());
        assertTrue(handler.checkMessage(message("{\"\":\"tok-9\"}"), ""));
        assertFalse(handler.checkMessage(message("{\"\":\"other\"}"), ""));
        // a whole notification intent stops at the token check
        assertFalse(handler.handleIntent(new Intent("").putExtra("", "")));
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void clickOnPostedNotificationOpensItsTarget() {
        // under the blank keys token, uri package and the rest are one value: the app's package; click type 0
        String pkg = app.getPackageName();
        PackageUtils.saveToken(app, pkg, pkg);
        NotificationMessageHandler shown = new NotificationMessageHandler(app, callback);
        MessageV3 msg = message("{\"\":\"" + pkg + "\"}");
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
        // click type 0: the app is opened
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(pkg).getComponent(), opened.getComponent());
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
