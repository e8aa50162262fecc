/*
 * Checks that each platform status handler parses its status from an intent, stores what the
 * status carries through PackageUtils, and forwards it to a RecordingCallback. The register test
 * follows the whole path: PlatformMessageSender starts NotificationService with the status, the
 * handler parses that very intent, and displayNotification saves the push id and the expiry and
 * then reports. The other tests build their intents by hand with a Parcelable or JSON extra. They
 * also check that an intent without a status leads to no callback, and that the switch one handler
 * stores is read by the notification-message handler. One test waits on a background update with a
 * fixed sleep.
 */
package com.meizu.cloud.pushsdk.handler.response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.meizu.cloud.pushsdk.NotificationService;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.handler.intent.NotificationMessageHandler;
import com.meizu.cloud.pushsdk.platform.PlatformMessageSender;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.meizu.cloud.pushsdk.util.MzSystemUtils;
import com.meizu.cloud.pushsdk.util.PackageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J7: platform command responses persist their state and reach the app. */
@RunWith(RobolectricTestRunner.class)
public class ResponseHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void registerStatusSentByPlatformIsStoredAndReported() {
        RegisterStatus status = new RegisterStatus();
        status.setPushId("p1");
        // 3600 is a relative duration in seconds. The handler turns it into an absolute expiry,
        // which is checked further down.
        status.setExpireTime(3600);
        PlatformMessageSender.sendRegisterStatus(app, app.getPackageName(), status);
        Intent sent = shadowOf(app).getNextStartedService();
        // The status is sent as a service start aimed at NotificationService. The same intent is
        // then handed to the handler, so the test covers both writing and reading the extras.
        assertEquals(NotificationService.class.getName(), sent.getComponent().getClassName());

        RegisterStatusHandler handler = new RegisterStatusHandler(app, callback);
        RegisterStatus received = (RegisterStatus) handler.parseMessage(sent);
        handler.displayNotification(received, null);
        assertEquals("p1", PackageUtils.getPushId(app, app.getPackageName()));
        long expiry = PackageUtils.getExpireTime(app, app.getPackageName());
        // The stored expiry is absolute seconds: the current time in seconds plus 3600. For
        // example, a clock reading of 1000 s gives 4600. The 5-second tolerance covers the time
        // between storing the value and this read.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 + 3600 - expiry) < 5);
        assertEquals("[onRegisterStatus:p1]", callback.events.toString());
    }

    @Test
    public void unregisterClearsPushId() {
        // Seeds a push id, so the assertion below shows that unregistering overwrote it with an
        // empty string instead of finding nothing there.
        PackageUtils.setPushId(app, "p1", app.getPackageName());
        UnRegisterStatus status = new UnRegisterStatus();
        status.setUnRegisterSuccess(true);
        UnRegisterHandler handler = new UnRegisterHandler(app, callback);
        // parseMessage reads the UnRegisterStatus back from the Parcelable extra. The callback
        // event then shows its success flag as true.
        handler.displayNotification(handler.parseMessage(new Intent("").putExtra("", status)), null);
        assertEquals("", PackageUtils.getPushId(app, app.getPackageName()));
        assertEquals("[onUnRegister:true]", callback.events.toString());
    }

    @Test
    public void switchOffStopsNotificationMessages() {
        PushSwitchStatus status = new PushSwitchStatus();
        status.setCode("");
        // The two switches are set to opposite values so the test can see that each one is stored
        // on its own: notifications off, pass-through on.
        status.setSwitchNotificationMessage(false);
        status.setSwitchThroughMessage(true);
        SwitchStatusHandler handler = new SwitchStatusHandler(app, callback);
        Intent intent = new Intent("").putExtra("", status);
        handler.displayNotification(handler.parseMessage(intent), null);
        assertFalse(PackageUtils.isNotificationEnabled(app, app.getPackageName()));
        assertTrue(PackageUtils.isThroughEnabled(app, app.getPackageName()));
        // the notification handler reads the same switch
        assertFalse(new NotificationMessageHandler(app, callback).canHandle(new Intent("").putExtra("", "")));
    }

    @Test
    public void statusIntentWithoutAStatusReportsNothing() {
        // One empty intent serves all three handlers. Each parseMessage finds no status, so
        // displayNotification must skip both storing and calling back, which leaves the event list
        // empty.
        Intent empty = new Intent("");
        SwitchStatusHandler switchHandler = new SwitchStatusHandler(app, callback);
        switchHandler.displayNotification(switchHandler.parseMessage(empty), null);
        RegisterStatusHandler registerHandler = new RegisterStatusHandler(app, callback);
        registerHandler.displayNotification(registerHandler.parseMessage(empty), null);
        SubAliasStatusHandler aliasHandler = new SubAliasStatusHandler(app, callback);
        aliasHandler.displayNotification(aliasHandler.parseMessage(empty), null);
        assertEquals("[]", callback.events.toString());
    }

    @Test
    public void registerStatusKeepsPushMarkedRegistered() throws Exception {
        // The settings are written under the push service package, because that is the package
        // isPushRegistered is asked about below.
        String service = MzSystemUtils.getMzPushServicePackageName(app);
        PackageUtils.setPushEnabled(app, service, true);
        PackageUtils.saveToken(app, "t1", service);
        // The seeded state already counts as registered, so the assertion checks that the
        // asynchronous update with an empty RegisterStatus does not undo it. The 300 ms sleep is
        // the only wait for that update.
        new RegisterStatusHandler(app, callback).updatePushSettingsAsync(new RegisterStatus());
        Thread.sleep(300);
        assertTrue(PackageUtils.isPushRegistered(app, service));
    }

    @Test
    public void tagAnswerKeepsItsTags() {
        SubTagsStatusHandler handler = new SubTagsStatusHandler(app, callback);
        // under the blank keys the answer's value object sits under "" and its tags under "" in it
        Object status = handler.parseMessage(new Intent("").putExtra("", "{\"\":{\"\":[\"a\",\"b\"]}}"));
        handler.displayNotification(status, null);
        // The tags reach the callback in the order the JSON array lists them, a then b.
        assertEquals("[onSubTagsStatus:[a, b]]", callback.events.toString());
    }
}
