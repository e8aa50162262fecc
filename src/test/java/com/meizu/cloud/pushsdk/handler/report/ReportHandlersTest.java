/*
 * Tests three report handlers against a RecordingCallback. An arrival report reaches the callback.
 * A cancel report leaves a posted notification in place. A delivery result leaves the app either
 * as a service start aimed at another package or as a broadcast to the message's target package.
 * Each test builds its own MessageV3 or NotificationCancelInfo, then checks the callback's events,
 * the notification manager's shadow or the application's shadow. JUnit creates a new test instance
 * for each test method, so the app and callback fields start fresh every time and events never
 * carry over between tests.
 */
package com.meizu.cloud.pushsdk.handler.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ServiceInfo;

import com.meizu.cloud.pushsdk.handler.MessageV3;
import com.meizu.cloud.pushsdk.handler.RecordingCallback;
import com.meizu.cloud.pushsdk.handler.intent.model.NotificationCancelInfo;
import com.meizu.cloud.pushsdk.handler.model.MessageRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J8: arrival, cancel and delivery-result reports. */
@RunWith(RobolectricTestRunner.class)
public class ReportHandlersTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final RecordingCallback callback = new RecordingCallback();

    @Test
    public void arrivalReachesApp() {
        // The fifth argument, t1, is the value the recorded arrival event carries, so that is what
        // the handler passes on to the callback.
        MessageV3 msg = MessageV3.parse("p", "p", "1", "dev", "t1", "s", "{}", false, 0L);
        new ArrivalReportHandler(app, callback).displayNotification(msg, null);
        assertEquals("[onNotificationArrived:t1]", callback.events.toString());
    }

    @Test
    public void cancelFindsNoManagerUnderBlankServiceName() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting first gives the shadow exactly one notification, so a final size of 1 shows that
        // the handler did not remove it.
        manager.notify(5, new Notification());
        NotificationCancelInfo info = new NotificationCancelInfo("p", app.getPackageName(), "a",
                "{\"\":{\"\":5}}", app.getPackageName());
        // Id 5 is read from the nested JSON object. Checking it before the handler runs shows the
        // cancel info did name the posted notification, so the unchanged count below is not caused
        // by a parse that found no id.
        assertEquals(5, info.getNotificationId());
        new NotificationCancelHandler(app, callback).displayNotification(info, null);
        // getSystemService("") gives no manager, so the cancel step is skipped
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void resultIsReportedByItsCodeNotItsRetryCount() {
        // the vendor push service: another package with a service for the (blank) push action takes the reports
        ServiceInfo service = new ServiceInfo();
        service.packageName = "com.example.pushservice";
        service.name = "com.example.pushservice.PushService";
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        // The filter's action is the same empty string that the report intent uses, so the package
        // manager resolves the report to this service.
        IntentFilter filter = new IntentFilter("");
        filter.setPriority(1); // ahead of the app's own service for that action
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(service.packageName, service.name), filter);
        MessageRecord record = new MessageRecord(MessageV3.parse("p", "com.example.target", "1", "dev", "t", "s", "{}", false, 0L));
        // Status -2 is paired with a nonzero retry count. The assertion below expects the report
        // to reach the push-service package, so the route must follow the status and not the count
        // of 2.
        record.setStatus(-2);
        record.setRetryCount(2);
        new ResultReportHandler(app, callback).reportResult(record);
        // getNextStartedService returns null when nothing was started. The conditional turns that
        // case into an ordinary assertion mismatch instead of a NullPointerException.
        Intent report = shadowOf(app).getNextStartedService();
        assertEquals("com.example.pushservice", report == null ? null : report.getPackage());
    }

    @Test
    public void deliveryResultGoesToPackage() {
        MessageRecord record = new MessageRecord(MessageV3.parse("p", "com.example.target", "1", "dev", "t", "s", "{}", false, 0L));
        // No retry count is set here, and displayNotification broadcasts instead of starting a
        // service. The status travels in the extra checked below. That extra is read with a
        // default of 0, so a missing extra fails as 0 against 3.
        record.setStatus(3);
        new ResultReportHandler(app, callback).displayNotification(record, null);
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        assertEquals("com.example.target", sent.get(0).getPackage());
        assertEquals(3, sent.get(0).getIntExtra("", 0));
    }
}
