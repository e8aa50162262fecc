/*
 * Public entry points for stats. initialize wires the config and the event and perf caches,
 * including their shared maps, into the StatsController singleton. The report methods queue
 * records on that controller's executor. A report is dropped when its record is null or when the
 * config has that kind of collection turned off.
 */
package com.xiaomi.stats.control;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.push.ProcessUtil;
import com.xiaomi.stats.cache.CacheStore;
import com.xiaomi.stats.cache.EventCallback;
import com.xiaomi.stats.model.ExceptionRecord;
import com.xiaomi.stats.model.PerfRecord;
import com.xiaomi.stats.model.StatsConfig;

public final class StatsHelper {
    /**
     * Must run before the report methods; until then both callbacks are null and the config falls
     * back to one with both collections off. Both callbacks must be non-null here, because
     * setMessageMap and setCacheMap are called on them directly. Upload scheduling starts only in
     * the main process.
     */
    public static void initialize(Context paramContext, StatsConfig paramStatsConfig, EventCallback paramEventCallback, CacheStore paramCacheStore) {
        com.xiaomi.channel.commonutils.logger.Logger.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(android.os.Process.myPid()).append(StringDecoder.decodeString("").intern()).append(Thread.currentThread().getId()).toString());
        StatsController controller = StatsController.getInstance(paramContext);
        controller.config = paramStatsConfig;
        controller.eventCallback = paramEventCallback;
        controller.perfCallback = paramCacheStore;
        controller.eventCallback.setMessageMap(controller.eventRecords);
        controller.perfCallback.setCacheMap(controller.perfRecords);
        if (ProcessUtil.isMainProcess(paramContext)) {
            com.xiaomi.channel.commonutils.logger.Logger.log("");
            StatsController controller1 = StatsController.getInstance(paramContext);
            StatsController.getInstance(controller1.context).scheduleEventUpload();
            StatsController.getInstance(controller1.context).schedulePerfUpload();
        }
    }

    public static void reportException(Context paramContext, ExceptionRecord paramExceptionRecord) {
        if (paramExceptionRecord != null) {
            StatsController controller = StatsController.getInstance(paramContext);
            // The flag is checked on the caller's thread, while the record itself is stored later
            // on the executor thread.
            if (controller.getConfig().eventEnabled) {
                controller.executor.execute(new EventRecordTask(controller, paramExceptionRecord));
            }
        }
    }

    public static void reportPerformance(Context paramContext, PerfRecord paramPerfRecord) {
        if (paramPerfRecord != null) {
            StatsController controller = StatsController.getInstance(paramContext);
            if (controller.getConfig().perfEnabled) {
                controller.executor.execute(new PerfRecordTask(controller, paramPerfRecord));
            }
        }
    }
}
