/*
 * Tracks scan timings per key and reports them through ReportManager, gated by a(). a(Context,
 * Bundle) stores the context and the Sa config and runs the one-time GrsApi setup; b(Ma) adds each
 * finished scan to the counters in j and, throttled per key, sends a filled-in report and resets
 * that key's counters. a(String) and b(String) open and close a session with a session id,
 * throttle state and a repeating Ta timer. Timers and last send times are static and shared by all
 * instances.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.SystemPropUtils;
import com.huawei.hms.framework.network.grs.GrsApi;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.scankit.core.ReportManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.UUID;

public class Na {

    /**
     * Timers per session key; a(String) adds one and b(String) cancels and removes it.
     */
    public static Map<String, Timer> b = new HashMap<>();

    /**
     * Time in ms of the last report per key; b(Ma) seeds a missing key with 0 and b(String) clears
     * every key.
     */
    public static volatile Map<String, Long> a = new HashMap<>();

    /**
     * Set once a(Context) has run the GrsApi setup, after which that method returns true at once.
     */
    public volatile boolean d = false;

    /**
     * True until the first report after start or after b(String), letting that report skip the
     * one-second throttle.
     */
    public volatile boolean e = true;

    /**
     * Session id made by a(String) when absent, cleared by b(String), and copied into each report.
     */
    public String f = null;

    /**
     * Set by a(Context, Bundle); a(Ma, long) reads both g and h, so that call must come first.
     */
    public Context g;

    public Pa h;

    public static volatile Na c = new Na();

    public GrsBaseInfo i;

    public static Na b() {
        return c;
    }

    /**
     * Per-key counters between reports: a call count, a second count raised only when Ma.u() is
     * false, and the summed elapsed time in ms.
     */
    public Map<String, Map<String, Long>> j = new HashMap<>();

    public Ma a(Context context, Bundle bundle) {
        this.g = context.getApplicationContext();
        this.h = Sa.a(context, bundle);
        Ma appInfo = new Ma();
        if (a()) {
            return appInfo;
        }
        boolean checkGrsUrl = a(context);
        if (!checkGrsUrl) {
            return appInfo;
        }
        String valueOf = String.valueOf(System.currentTimeMillis());
        appInfo.d(valueOf);
        return appInfo;
    }

    /**
     * Adds one call to the counters in j for the Ma's key l(). Worked example: two calls that ran
     * 300 ms and 500 ms leave a count of 2 and a total of 800, which a(String, LinkedHashMap)
     * later turns into an average of 400.
     */
    public final void a(Ma appInfo) {
        String key = appInfo.l();
        Map<String, Long> map = this.j.get(key);
        String totalTimeKey = StringDecoder.decodeString("").intern();
        String countKey = StringDecoder.decodeString("").intern();
        // A new key starts with count and total at 0; the second counter stays absent and reads as
        // 0 below.
        if (map == null) {
            map = new HashMap<>();
            map.put(countKey, 0L);
            map.put(totalTimeKey, 0L);
            this.j.put(key, map);
        }
        Long count = map.get(countKey);
        if (count == null) {
            count = 0L;
        }
        map.put(countKey, count + 1);
        String foregroundCountKey = StringDecoder.decodeString("").intern();
        Long foregroundCount = map.get(foregroundCountKey);
        if (foregroundCount == null) {
            foregroundCount = 0L;
        }
        if (!appInfo.u()) {
            map.put(foregroundCountKey, foregroundCount + 1);
        }
        long currentTimeMillis = System.currentTimeMillis();
        long parseLong = Long.parseLong(appInfo.f());
        Long totalTime = map.get(totalTimeKey);
        if (totalTime == null) {
            totalTime = 0L;
        }
        map.put(totalTimeKey, totalTime + (currentTimeMillis - parseLong));
        this.j.put(key, map);
    }

    /**
     * Fills the outgoing Ma with the elapsed time, fields of the config h, values from Sa and the
     * session id f.
     */
    public final void a(Ma appInfo, long duration) {
        appInfo.e(String.valueOf(duration));
        appInfo.m(this.h.a);
        appInfo.c(this.h.b);
        appInfo.p(this.h.c);
        appInfo.b(this.h.d);
        appInfo.l(Sa.b(this.g));
        appInfo.h(Sa.c());
        appInfo.i(Sa.d());
        appInfo.a(Sa.a());
        appInfo.g(Sa.b());
        appInfo.n(Sa.e());
        appInfo.f(this.h.f);
        appInfo.j("");
        appInfo.o(this.f);
        appInfo.k(Sa.a(this.g));
    }

    /**
     * Starts tracking for a key: the session id is made only if none exists, a repeat call for the
     * same key adds no second timer, and counters left from before are dropped.
     */
    public void a(String str) {
        if (this.f == null) {
            this.f = UUID.randomUUID().toString();
        }
        Timer timer = b.get(str);
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new Ta(), 0L, 5000L);
            b.put(str, timer);
            StringBuilder builder = new StringBuilder();
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(timer);
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(str);
            String message = builder.toString();
            String tag = StringDecoder.decodeString("").intern();
            Qa.b(tag, message);
        }
        if (this.j.containsKey(str)) {
            this.j.remove(str);
        }
    }

    /**
     * Copies the key's counters into the report map as strings, plus an average, the current time
     * and a formatted difference; a key with no counters adds nothing.
     */
    public final void a(String str, LinkedHashMap<String, String> linkedHashMap) {
        Map<String, Long> map = this.j.get(str);
        if (map == null) {
            return;
        }
        String countKey = StringDecoder.decodeString("").intern();
        Long count = map.get(countKey);
        if (count == null) {
            count = 0L;
        }
        linkedHashMap.put(countKey, String.valueOf(count));
        String foregroundCountKey = StringDecoder.decodeString("").intern();
        Long foregroundCount = map.get(foregroundCountKey);
        if (foregroundCount == null) {
            foregroundCount = 0L;
        }
        linkedHashMap.put(foregroundCountKey, String.valueOf(foregroundCount));
        String totalTimeKey = StringDecoder.decodeString("").intern();
        Long totalTime = map.get(totalTimeKey);
        if (totalTime == null) {
            totalTime = 0L;
        }
        long totalTimeValue = totalTime.longValue();
        long foregroundCountValue = foregroundCount.longValue();
        long countValue = count.longValue();
        // Integer division, with 0 when there are no calls: a total of 1000 ms over 3 calls gives
        // 333.
        String average = String.valueOf(countValue != 0 ? totalTimeValue / countValue : 0);
        linkedHashMap.put(StringDecoder.decodeString("").intern(), average);
        String now = String.valueOf(System.currentTimeMillis());
        linkedHashMap.put(StringDecoder.decodeString("").intern(), now);
        String format = String.format(StringDecoder.decodeString("").intern(),
                String.valueOf(countValue - foregroundCountValue));
        linkedHashMap.put(StringDecoder.decodeString("").intern(), format);
    }

    /**
     * Callers skip reporting when this is true. The property read through SystemPropUtils replaces
     * the default unless it equals one of two values; a match with a third value gives false,
     * otherwise the result is the negation of h.e, or true while h is still null.
     */
    public final boolean a() {
        String methodName = StringDecoder.decodeString("").intern();
        String propertyName = StringDecoder.decodeString("").intern();
        String className = StringDecoder.decodeString("").intern();
        String value = StringDecoder.decodeString("").intern();
        String systemProperty = SystemPropUtils.getProperty(methodName, propertyName, className, value);
        if (!StringDecoder.decodeString("").intern().equalsIgnoreCase(systemProperty)
                && !StringDecoder.decodeString("").intern().equalsIgnoreCase(systemProperty)) {
            value = systemProperty;
        }
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decodeString("").intern());
        builder.append(value);
        String string = builder.toString();
        String tag = StringDecoder.decodeString("").intern();
        Qa.a(tag, string);
        if (StringDecoder.decodeString("").intern().equalsIgnoreCase(value)) {
            return false;
        }
        if (this.h != null) {
            Qa.a(tag, Oa.a(StringDecoder.decodeString("").intern()).append(this.h.e).toString());
            return !this.h.e;
        }
        Qa.a(tag, StringDecoder.decodeString("").intern());
        return true;
    }

    /**
     * Runs the GrsApi setup and a first reportScan once per instance, returning true when a() is
     * true or the setup already ran, reportScan's result when a URL is found, and false otherwise.
     */
    public final boolean a(Context context) {
        if (a()) {
            return true;
        }
        if (this.d) {
            return true;
        }
        String tag = StringDecoder.decodeString("").intern();
        Qa.a(tag, StringDecoder.decodeString("").intern());
        if (this.i == null) {
            this.i = new GrsBaseInfo();
            String serCountry = this.h.f;
            Qa.b(tag, StringDecoder.decodeString("").intern() + serCountry);
            // A null or empty country, or one equal to a particular value, is not set;
            // Locale.ENGLISH keeps the upper-casing the same under every device locale.
            if (serCountry != null && !serCountry.isEmpty()
                    && !StringDecoder.decodeString("").intern().equals(serCountry)) {
                this.i.setSerCountry(serCountry.toUpperCase(Locale.ENGLISH));
            }
        }
        GrsApi.grsSdkInit(context, this.i);
        String serviceName = StringDecoder.decodeString("").intern();
        String grsUrl = GrsApi.synGetGrsUrl(serviceName, StringDecoder.decodeString("").intern());
        StringBuilder builder = new StringBuilder();
        builder.append(StringDecoder.decodeString("").intern());
        builder.append(grsUrl);
        builder.append(StringDecoder.decodeString("").intern());
        builder.append(serviceName);
        Qa.a(tag, builder.toString());
        // Set before the URL check, so a missing URL is not tried again on later calls.
        this.d = true;
        if (grsUrl != null && !grsUrl.isEmpty()) {
            List<String> urls = new ArrayList<>();
            urls.add(grsUrl);
            return ReportManager.instance.reportScan(context, urls);
        }
        Qa.a(tag, Oa.a(StringDecoder.decodeString("").intern()).append(this.i.getSerCountry()).toString());
        return false;
    }

    /**
     * Handles the end of one scan; any exception, such as Long.parseLong failing on a non-numeric
     * f(), is caught and only logged.
     */
    public void b(Ma appInfo) {
        String eventId = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        try {
            if (a()) {
                return;
            }
            if (appInfo.f() == null) {
                return;
            }
            // Counters are updated before the throttle check, so a held-back call still counts:
            // with a report sent at 10,000 ms, a call at 10,800 ms is held back and its elapsed
            // time goes out with the next report.
            a(appInfo);
            long currentTimeMillis = System.currentTimeMillis();
            String key = appInfo.l();
            if (a != null) {
                Long lastSendTime = a.get(key);
                if (lastSendTime == null) {
                    lastSendTime = 0L;
                    // Seeding 0 makes the gap the whole current time, so a key's first call passes
                    // the throttle.
                    a.put(key, lastSendTime);
                }
                // the first report goes out at once, later ones at most once a second per key
                if (this.e || currentTimeMillis - lastSendTime > 1000L) {
                    a(appInfo, currentTimeMillis - Long.parseLong(appInfo.f()));
                    LinkedHashMap<String, String> map = Sa.a(appInfo);
                    a(key, map);
                    ReportManager.instance.logEvent(1, eventId, map);
                    ReportManager.instance.logEvent(0, eventId, map);
                    this.e = false;
                    Qa.a(tag, map.toString());
                    a.put(key, currentTimeMillis);
                    // Clearing the counters after a send means the next report covers only calls
                    // made since.
                    if (this.j.containsKey(key)) {
                        this.j.remove(key);
                    }
                }
            }
        } catch (Exception e) {
            Log.e(tag, StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Ends a session: clears the session id, lets the next report skip the throttle and forgets
     * the last send times of every key, not only this one. Only when the key has a timer does it
     * flush ReportManager, unless a() is true, and cancel and remove that timer.
     */
    public void b(String str) {
        if (this.f != null) {
            this.f = null;
        }
        this.e = true;
        a.clear();
        Timer timer = b.get(str);
        if (timer != null) {
            if (!a()) {
                ReportManager.instance.flush();
            }
            StringBuilder builder = new StringBuilder();
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(timer);
            builder.append(StringDecoder.decodeString("").intern());
            builder.append(str);
            String message = builder.toString();
            String tag = StringDecoder.decodeString("").intern();
            Qa.b(tag, message);
            timer.cancel();
            b.remove(str);
        }
    }

    /**
     * Looks for a service that answers a particular intent action; the result is a() only when the
     * first match belongs to a system app and h is set, and false in every other case.
     */
    public boolean b(Context context) {
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> queryIntentServices = packageManager
                .queryIntentServices(new Intent(StringDecoder.decodeString("").intern()),
                        PackageManager.GET_META_DATA);
        Pair<String, ResolveInfo> pair = null;
        if (queryIntentServices.size() == 0) {
            pair = null;
        } else {
            pair = new Pair<>(queryIntentServices.iterator().next().serviceInfo.applicationInfo.packageName,
                    queryIntentServices.iterator().next());
        }
        boolean valid = pair != null;
        String tag = StringDecoder.decodeString("").intern();
        boolean disabled = false;
        if (valid) {
            String packageName = (String) pair.first;
            try {
                PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
                ApplicationInfo applicationInfo = packageInfo.applicationInfo;
                // only a service from a system app counts
                int flags = applicationInfo.flags & 1;
                if (flags == 0) {
                    valid = false;
                }
            } catch (Exception e) {
                StringBuilder builder = new StringBuilder();
                builder.append(StringDecoder.decodeString("").intern());
                builder.append(e);
                Qa.c(tag, builder.toString());
                valid = false;
            }
        }
        if (valid && this.h != null) {
            Qa.a(tag, Oa.a(StringDecoder.decodeString("").intern()).append(this.h.e).toString());
            disabled = a();
        }
        return disabled;
    }
}
