/*
 * Shared host for the push job tests. Its constructor initialises the client manager with the
 * Robolectric application, registers itself as the message callback, turns signature checks off
 * and enables push. installPushService registers a fake push-service package that has a service
 * for the push action. await and drain let the SDK's executor and the main looper run.
 * sentCommands reads back the command ids the client started at that package. The callback methods
 * record each call as a string in events and keep the message objects in received, so tests can
 * assert on both order and content.
 */
package com.vivo.push.command;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.os.Looper;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.PushClientManager;
import com.vivo.push.PushMessage;
import com.vivo.push.TaskExecutor;
import com.vivo.push.cache.ClientConfigManagerImpl;
import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.model.UnvarnishedMessage;
import com.vivo.push.sdk.PushMessageCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** The test host: the push service app as an installed package, the app's callback, and waiting for the SDK's threads. */
final class VivoHost implements PushMessageCallback {
    /**
     * The package installPushService registers, and the only package sentCommands counts commands
     * for.
     */
    static final String SERVICE_PACKAGE = "com.example.pushsvc";

    final Application app = RuntimeEnvironment.getApplication();
    final List<String> events = new ArrayList<>();
    final List<Object> received = new ArrayList<>();
    /**
     * The value onNotificationMessageArrived returns. When it is true, the tests expect the app to
     * take the message, so no notification is shown.
     */
    boolean handleArrived;

    VivoHost() {
        PushClientManager.getInstance().initialize(app);
        PushClientManager.getInstance().setCallback(this);
        // Tests that need signature checks turn them on themselves, and VivoPushJobsTest's
        // tearDown turns them back on afterwards.
        PushClientManager.getInstance().setSignCheckEnabled(false);
        ClientConfigManagerImpl.getInstance(app).setEnablePush(true);
    }

    /** Installs the push service app: a package with a service for the push action. */
    VivoHost installPushService(long versionCode, boolean enabled) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = SERVICE_PACKAGE;
        // The tests install version 1400. The version code sits on the installed package where the
        // SDK can read it.
        info.setLongVersionCode(versionCode);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = SERVICE_PACKAGE;
        // Installing again with enabled set to false makes the service unusable. The command test
        // expects result 1005 in that case.
        info.applicationInfo.enabled = enabled;
        ServiceInfo service = new ServiceInfo();
        service.packageName = SERVICE_PACKAGE;
        service.name = SERVICE_PACKAGE + ".PushService";
        service.applicationInfo = info.applicationInfo;
        shadowOf(app.getPackageManager()).installPackage(info);
        shadowOf(app.getPackageManager()).addOrUpdateService(service);
        IntentFilter filter = new IntentFilter(StringDecoder.decodeString("").intern());
        shadowOf(app.getPackageManager()).addIntentFilterForService(new ComponentName(SERVICE_PACKAGE, service.name), filter);
        return this;
    }

    /** Lets the SDK's thread, the main looper and background tasks finish, until the condition holds (or 5 s). */
    void await(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5 s from now. The condition is checked after each drain, so a condition
        // that already holds returns after one drain. On timeout the method returns quietly, and
        // the caller's own assertion reports the failure.
        long end = System.currentTimeMillis() + 5000;
        do {
            drain();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    void drain() throws InterruptedException {
        // Each round queues a marker task on TaskExecutor, waits up to 5 s for it to run, then
        // idles the main looper. Three rounds let work that is passed back and forth between the
        // executor and the main looper settle.
        for (int i = 0; i < 3; i++) {
            CountDownLatch latch = new CountDownLatch(1);
            TaskExecutor.execute(latch::countDown);
            latch.await(5, TimeUnit.SECONDS);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** The command ids of the intents started at the push service app, in order. */
    List<Integer> sentCommands() {
        List<Integer> ids = new ArrayList<>();
        Intent intent;
        // Takes every started-service intent off the queue, so a later call sees only services
        // started since this one.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // commands are sent to a named class of the push service app (a bare intent is the client's binding)
            if (SERVICE_PACKAGE.equals(intent.getPackage()) && intent.getComponent() != null) {
                // commandOf reads the command id from the intent's extras.
                ids.add(PushMessage.commandOf(intent.getExtras()));
            }
        }
        return ids;
    }

    @Override
    public boolean onNotificationMessageArrived(Context context, UPSNotificationMessage message) {
        events.add("arrived");
        return handleArrived;
    }

    @Override
    public boolean isAllowNet(Context context) {
        // Answers true every time the SDK asks whether it may use the network.
        return true;
    }

    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage message) {
        events.add("clicked");
        // Clicked messages are stored so tests can cast received entries back to
        // UPSNotificationMessage and read their fields.
        received.add(message);
    }

    @Override
    public void onTransmissionMessage(Context context, UnvarnishedMessage message) {
        events.add("message");
        received.add(message);
    }

    @Override
    public void onSubscribeResult(Context context, int code, List<String> topics, List<String> aliases, String requestId) {
        events.add("subscribed " + code + " " + topics);
    }

    @Override
    public void onUnsubscribeResult(Context context, int code, List<String> topics, List<String> aliases, String requestId) {
        events.add("unsubscribed " + code + " " + topics);
    }

    @Override
    public void onCommandResult(Context context, String requestId, int code) {
        events.add("result " + code);
    }
}
