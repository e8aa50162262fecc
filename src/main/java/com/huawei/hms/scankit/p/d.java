/*
 * Keeps one shared instance of d that is given an Android context once and then turns report
 * requests into task objects f or g, which it hands to j.a.a. a(Context) must come first: it
 * stores the context, compares the app's version name with the one saved through da, and may file
 * a report when that version changed. The string-and-int entry returns early until the context is
 * set. The two-string entry enforces a 30-second gap per key pair, stored through c, before it
 * forwards to the three-string method, which may drop the report depending on network type.
 */
package com.huawei.hms.scankit.p;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.AppInfoHelper;
import com.huawei.hms.scankit.core.NetworkTypeHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 事件上报入口（单例模式）
 * 负责初始化、事件分发、节流校验，并调度具体的上报任务执行。
 */
public class d {

    public static Map<String, Long> b_3 = new HashMap<>();
    public static d a;
    public Context c_3;

    /**
     * 获取单例实例（线程安全）
     */
    public static synchronized d a() {
        // The accessor is synchronized, so two threads calling it at the same time still create
        // only one instance.
        if (a == null) {
            a = new d();
        }
        return a;
    }

    // ================================
    // 公共方法：初始化
    // ================================

    /**
     * 初始化，需在上报前调用
     */
    public void a(Context context) {
        // The context is stored before the version check because b(context) may file a report
        // through a(), and that path reads c_3 for the network type.
        this.c_3 = context;
        b(context);
        B.a().c().g(AppInfoHelper.getProperty());
    }

    private void b(Context context) {
        String currentVersion = AppInfoHelper.getVersionName(context);
        b.b(currentVersion);
        // The saved version is read and updated only when p.a.a() returns true; otherwise the
        // method only passes a message to T.b.
        boolean unlocked = p.a.a();
        String tag = StringDecoder.decodeString("").intern();

        String lastVersion;
        if (unlocked) {
            String prefsKey = StringDecoder.decodeString("").intern();
            String versionKey = StringDecoder.decodeString("").intern();

            // The previous version is read with an empty default and then replaced at once with
            // the current one, so the next start compares against this run's version.
            lastVersion = da.b(context, prefsKey, versionKey, "");
            da.a(context, prefsKey, versionKey, currentVersion);
            b.c(lastVersion);

            // Example: with "1.0" stored and "1.1" current, lastVersion is "1.0" and "1.1" is
            // saved. The versions differ, so a report is filed with an empty identifier and "1.0"
            // as the third argument. An empty lastVersion, as on a first run, only leads to a T.b
            // call.
            if (TextUtils.isEmpty(lastVersion)) {
                T.b(tag, StringDecoder.decodeString("").intern());
            } else if (!lastVersion.equals(currentVersion)) {
                T.b(tag, StringDecoder.decodeString("").intern());
                a().a("", StringDecoder.decodeString("").intern(), lastVersion);
            }
        } else {
            T.b(tag, StringDecoder.decodeString("").intern());
        }
    }

    // ================================
    // 公共方法：上报入口
    // ================================

    /**
     * 标准事件上报
     */
    public void a(String identifier, int eventCode) {
        // c_3 is null until a(Context) has run, so calls made before initialization are dropped
        // after a T.c call.
        if (c_3 == null) {
            T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return;
        }
        T.b(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // The int code is converted by n.a, and the third argument comes from b.f() instead of a
        // caller value.
        a(identifier, n.a(eventCode), b.f());
    }

    /**
     * 报告事件，可指定上报逻辑类型
     */
    public void a(String sessionId, int reportType, String event, JSONObject payload) {
        long currentTimeMs = System.currentTimeMillis();

        // Every type except 2 keeps the current wall-clock time unchanged.
        if (reportType == 2) { // 类型 2 时调整时间戳
            currentTimeMs = n.a(StringDecoder.decodeString("").intern(), currentTimeMs);
        }

        f task = new f(event, payload, sessionId, n.a(reportType), currentTimeMs);
        j.a.a(task);
    }

    /**
     * 节流上报（缓存窗口控制）
     */
    public void a(String key1, String key2) {
        // The time gap is checked only when c.o accepts the key pair; otherwise the call ends with
        // a T.b message that contains key1.
        boolean canReport = c.o(key1, key2);
        String tag = StringDecoder.decodeString("").intern();
        if (canReport) {
            long lastTime = c.e(key1, key2);
            long now = System.currentTimeMillis();
            // Example: with lastTime 1000, a call at 31000 gives a gap of exactly 30000, which is
            // not greater, so it is refused; a call at 31001 passes. The new time is stored before
            // forwarding, so a second call in the same window is refused.
            if (now - lastTime > 30000L) { // 30秒内允许一次
                T.a(tag, StringDecoder.decodeString("").intern());
                c.a(key1, key2, now);
                a(key1, key2, b.f());
            } else {
                T.c(tag, StringDecoder.decodeString("").intern());
            }
        } else {
            String msg = StringDecoder.decodeString("").intern() + key1;
            T.b(tag, msg);
        }
    }

    // ================================
    // 事件入队上报
    // ================================

    /**
     * 将上报事件加入任务队列
     */
    public void a(String identifier, String eventName, String sessionId) {
        // The network condition applies only to pairs for which c.a returns true. For those pairs,
        // any network type other than the expected one ends the call without creating a task.
        if (c.a(identifier, eventName)) {
            String networkType = NetworkTypeHelper.getNetworkType(c_3);
            if (!StringDecoder.decodeString("").intern().equals(networkType)) {
                String errorMsg = StringDecoder.decodeString("").intern() + networkType;
                T.b(StringDecoder.decodeString("").intern(), errorMsg);
                return;
            }
        }

        // 提交上报任务
        g dataSyncTask = new g(identifier, eventName, sessionId);
        j.a.a(dataSyncTask);
    }
}
