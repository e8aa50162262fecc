package com.igexin.push.core;

import android.app.Application;

import com.igexin.base.core.task.EventGate;
import com.igexin.push.core.cache.SettingsStore;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** Seeds PushConfig for one test and waits for work done on the task executor's thread. */
public final class CoreTestSupport {
    private CoreTestSupport() {
    }

    public static Application seed() {
        Application app = RuntimeEnvironment.getApplication();
        PushConfig.setContext(app);
        PushConfig.packageName = app.getPackageName();
        PushConfig.cid = "cid1";
        PushConfig.currentId = null;
        PushConfig.appId = "app1";
        PushConfig.online = false;
        PushConfig.taskMap.clear();
        PushConfig.feedbackCache.clear();
        PushConfig.pauseEndTime = 0L;
        SettingsStore.getInstance().paused = false;
        EventGate.open();
        return app;
    }

    /** Lets the session's background work settle, then reopens the executor's event gate (see EventGate). */
    public static void settle() throws InterruptedException {
        Thread.sleep(300);
        EventGate.open();
    }

    public static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return condition.getAsBoolean();
    }
}
