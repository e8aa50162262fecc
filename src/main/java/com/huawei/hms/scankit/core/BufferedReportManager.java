/*
 * Holds report events in memory until the reporter has been configured with a server URL, then
 * sends them. report either sends at once or buffers the event (up to 100) and, at most once every
 * 6 seconds, starts a thread that runs reportNow. reportNow looks up the URL, configures the
 * reporter and flushes the buffer; after that initialized stays true and events go straight to
 * send. send passes each event to LogGate for report types 0 and 1 and arms a single 3-second
 * FlushTask that resets LogGate.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.GrsClient;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Reports scan events, holding them back until the reporter has been set up with the server address.
 */
public class BufferedReportManager {

    private static volatile BufferedReportManager instance;

    private final Lock lock = new ReentrantLock();
    /**
     * Set by flushPending; from then on the pending list is null and is no longer used.
     */
    private volatile boolean initialized;
    private List<PendingEvent> pending;
    private Timer timer;

    private volatile boolean timerReady;
    private volatile long lastScheduleTime;

    static {
        instance = new BufferedReportManager();
    }

    private BufferedReportManager() {
        timerReady = true;
        pending = new ArrayList<>(5);
        timer = new Timer();
    }

    public static BufferedReportManager getInstance() {
        return instance;
    }

    private String fetchServerUrl(Context ctx) {
        String TAG = StringDecoder.decodeString("").intern();
        try {
            GrsBaseInfo grsBaseInfo = new GrsBaseInfo();
            String countryCode = new IssueCountryProvider(ctx, false).getIssueCountryCode();
            Log.i(TAG, StringDecoder.decodeString("").intern() + countryCode);
            // The issue country is passed on, upper-cased, only when it is non-empty and differs
            // from one fixed value; otherwise GrsBaseInfo keeps its default country.
            if (countryCode != null && !countryCode.isEmpty() && !StringDecoder.decodeString("").intern().equals(countryCode)) {
                grsBaseInfo.setSerCountry(countryCode.toUpperCase(Locale.ENGLISH));
            }
            GrsClient grsClient = new GrsClient(ctx, grsBaseInfo);
            String synUrl = grsClient.synGetGrsUrl(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            Log.i(TAG, StringDecoder.decodeString("").intern() + synUrl + StringDecoder.decodeString("").intern() + grsBaseInfo.getSerCountry());
            return synUrl;
        } catch (Exception e) {
            return null;
        }
    }

    private synchronized void flushPending() {
        // Set before sending, so a concurrent report call that sees it goes straight to send
        // instead of into the list being emptied.
        initialized = true;
        for (PendingEvent p : pending) {
            send(p.key, p.params);
        }
        pending = null;
    }

    // Buffers events until the reporter is initialized, up to 100 of them.
    private synchronized void enqueue(String key, LinkedHashMap<String, String> params) {
        // Checked again under the monitor because flushPending may have run between report's check
        // and this call, by which time the list is null. Events past the hundredth are dropped
        // while uninitialized.
        if (initialized) {
            send(key, params);
        } else if (pending.size() < 100) {
            pending.add(new PendingEvent(key, params));
        }
    }

    private void scheduleReport() {
        final long now = System.currentTimeMillis();
        final long delta = now - lastScheduleTime;
        // Throttles setup attempts. For example, calls at 0 s and 4 s start one thread, and a call
        // at 7 s starts another.
        if (delta > 6000) {
            lastScheduleTime = now;
            new Thread(StringDecoder.decodeString("").intern()) {
                @Override
                public void run() {
                    reportNow();
                }
            }.start();
        }
    }

    private void send(String key, LinkedHashMap<String, String> params) {
        LogGate.log(0, key, params);
        LogGate.log(1, key, params);
        // Keeps only one FlushTask outstanding at a time: the flag is cleared here and set back by
        // the task 3 seconds later.
        if (timerReady) {
            timerReady = false;
            timer.schedule(new FlushTask(), 3000);
        }
        Logger2.debug("", params.toString());
    }

    final void reportNow() {
        // A thread that cannot take the lock returns at once instead of waiting for another
        // thread's setup.
        if (!lock.tryLock() || initialized) {
            return;
        }
        try {
            Context ctx = DynamicModuleInitializer.getContext();
            if (ctx == null) {
                return;
            }

            String url = fetchServerUrl(ctx);
            // With no context or no URL the events stay buffered, and a later report call
            // schedules another attempt.
            if (url == null || url.isEmpty()) {
                return;
            }

            // Logging is set up once, then both entries 0 and 1 get the same URL with the enabled
            // flag and debug mode off. The buffer is flushed only after report has been called on
            // the builder.
            ConfigInitializer.init();
            new ConfigBuilder(ctx)
                    .setEnabled(false)
                    .setDebugMode(false)
                    .setValue(0, url)
                    .setValue(1, url)
                    .report();
            flushPending();
        } finally {
            lock.unlock();
        }
    }

    public void report(String key, LinkedHashMap<String, String> params) {
        if (initialized) {
            send(key, params);
        } else {
            enqueue(key, params);
            scheduleReport();
        }
    }

    private class FlushTask extends TimerTask {
        @Override
        public void run() {
            try {
                timerReady = true;
                LogGate.reset();
            } catch (Exception e) {
                Logger2.error(StringDecoder.decodeString("").intern(), e.getMessage());
            }
        }
    }

    private class PendingEvent {
        private String key;
        private LinkedHashMap<String, String> params;

        private PendingEvent(String k, LinkedHashMap<String, String> p) {
            // The params map is kept by reference, so changes the caller makes to it before the
            // flush show up in what is sent.
            key = k;
            params = p;
        }
    }
}
