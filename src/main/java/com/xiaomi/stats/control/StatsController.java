/*
 * Collects exception events and performance records in two in-memory maps, which StatsHelper
 * shares with the event and perf cache objects, and decides when to upload them. Each record call
 * adds to its cache and measures what is pending. It then uploads at once when the total reaches
 * ten, or schedules a count task that checks again pendingLimit later. Record and flush tasks run
 * on one single-thread executor. Periodic upload jobs are registered with ScheduledJobManager at
 * an interval of at least 1800 seconds. If no config was set, a default with event and perf
 * collection off is built on first use.
 */
package com.xiaomi.stats.control;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.push.RandomIds;
import com.xiaomi.push.EventUploadJob;
import com.xiaomi.push.PerfUploadJob;
import com.xiaomi.push.AppIdentifier;
import com.xiaomi.push.TimePrefs;
import com.xiaomi.push.DeviceInfo;
import com.xiaomi.push.ScheduledJobManager;
import com.xiaomi.stats.cache.CacheStore;
import com.xiaomi.stats.cache.EventCallback;
import com.xiaomi.stats.model.BaseRecord;
import com.xiaomi.stats.model.ExceptionRecord;
import com.xiaomi.stats.model.PerfRecord;
import com.xiaomi.stats.model.StatsConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StatsController {
    /**
     * Volatile, so the double-checked locking in getInstance publishes a fully built controller to
     * other threads.
     */
    private static volatile StatsController instance = null;
    /**
     * Delay passed to scheduleJob for count tasks, in ScheduledJobManager's units: 30 when
     * DeviceInfo's device check is true, 10 otherwise.
     */
    static final int pendingLimit = DeviceInfo.isXiaomiDevice() ? 30 : 10;
    public StatsConfig config;
    public Context context;
    public EventCallback eventCallback;
    /**
     * Event records grouped by key. StatsHelper.initialize hands this same map to the
     * EventCallback, and countEvents reads it.
     */
    HashMap<String, ArrayList<BaseRecord>> eventRecords = new HashMap<String, ArrayList<BaseRecord>>();
    public ExecutorService executor = Executors.newSingleThreadExecutor();
    public CacheStore perfCallback;
    /**
     * Perf records keyed at two levels. The map is shared with the CacheStore in the same way, and
     * countPerf reads it.
     */
    HashMap<String, HashMap<String, BaseRecord>> perfRecords = new HashMap<String, HashMap<String, BaseRecord>>();
    public String userId;

    private StatsController(Context paramContext) {
        this.context = paramContext;
    }

    /**
     * Only the context from the first call is stored; contexts passed on later calls are ignored.
     */
    public static StatsController getInstance(Context paramContext) {
        if (instance == null) {
            synchronized (StatsController.class) {
                if (instance == null) {
                    instance = new StatsController(paramContext);
                }
            }
        }
        return instance;
    }

    /**
     * Does nothing until an EventCallback is set. pendingLimit only sets the delay of the later
     * check; the upload threshold is fixed at ten.
     */
    static void recordEvent(StatsController controller, ExceptionRecord record) {
        EventCallback callback = controller.eventCallback;
        if (callback != null) {
            callback.addMessage(record);
            // Upload at once when ten or more events are pending, else check again later
            if (controller.countEvents() >= 10) {
                controller.uploadEvents();
                ScheduledJobManager.getInstance(controller.context).cancel(StringDecoder.decodeString("").intern());
                return;
            }
            // For example, with 3 events pending and pendingLimit 10, an EventCountTask fires 10
            // later and flushes if the count is still above zero.
            controller.scheduleJob(new EventCountTask(controller), pendingLimit);
        }
    }

    /**
     * Does nothing until a CacheStore is set. The threshold applies to summed durations, not to
     * the number of records. One record with duration 12 uploads at once. Three records of
     * duration 2 sum to 6 and schedule a PerfCountTask.
     */
    static void recordPerf(StatsController controller, PerfRecord record) {
        CacheStore store = controller.perfCallback;
        if (store != null) {
            store.addRecord(record);
            // Upload at once when the summed perf values reach ten, else check again later
            if (controller.countPerf() >= 10) {
                controller.uploadPerf();
                ScheduledJobManager.getInstance(controller.context).cancel(StringDecoder.decodeString("").intern());
                return;
            }
            controller.scheduleJob(new PerfCountTask(controller), pendingLimit);
        }
    }

    final void scheduleJob(ScheduledJobManager.Job paramA, int paramInt) {
        ScheduledJobManager.getInstance(this.context).schedule(paramA, paramInt);
    }

    /**
     * Any exception from the upload, including one from a null eventCallback, is caught and logged
     * as a warning with its message, so it never reaches the caller or the executor.
     */
    final void uploadEvents() {
        try {
            this.eventCallback.upload();
            return;
        } catch (Exception localException) {
            com.xiaomi.channel.commonutils.logger.Logger.warn(new StringBuilder(StringDecoder.decodeString("").intern()).append(localException.getMessage()).toString());
        }
    }

    /**
     * Same as uploadEvents, applied to the CacheStore.
     */
    final void uploadPerf() {
        try {
            this.perfCallback.upload();
            return;
        } catch (Exception localException) {
            com.xiaomi.channel.commonutils.logger.Logger.warn(new StringBuilder(StringDecoder.decodeString("").intern()).append(localException.getMessage()).toString());
        }
    }

    /**
     * Adds the list sizes under every key and counts a null list as zero. For example, lists of 2
     * and 5 records give 7.
     */
    final int countEvents() {
        int i = 0;
        if (this.eventRecords != null) {
            Iterator<String> iterator = this.eventRecords.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                ArrayList<BaseRecord> records = this.eventRecords.get(key);
                i += (records != null) ? records.size() : 0;
            }
        }
        return i;
    }

    /**
     * Sums the duration of every PerfRecord across both map levels; other record types and null
     * inner maps add nothing. A record left at the default duration of -1 lowers the sum by one.
     */
    final int countPerf() {
        int i = 0;
        if (this.perfRecords != null) {
            Iterator<String> iterator = this.perfRecords.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                HashMap<String, BaseRecord> records = this.perfRecords.get(key);
                if (records != null) {
                    Iterator<String> iter = records.keySet().iterator();
                    while (iter.hasNext()) {
                        String key2 = iter.next();
                        BaseRecord record = records.get(key2);
                        if ((record instanceof PerfRecord)) {
                            i = (int) (i + ((PerfRecord) record).duration);
                        }
                    }
                }
            }
        }
        return i;
    }

    /**
     * Synchronized, so two threads cannot both build a default. Because the default turns event
     * and perf collection off, the report methods record nothing unless StatsHelper.initialize
     * supplies a config first.
     */
    public final synchronized StatsConfig getConfig() {
        if (this.config == null) {
            Context localContext = this.context;
            StatsConfig.StatsConfigBuilder builder = new StatsConfig.StatsConfigBuilder().setEnabled(true);
            builder.packageName = AppIdentifier.get(localContext);
            // 1048576 bytes for the maximum file size, and 86400 seconds (one day) for both
            // intervals. These equal StatsConfig's own field defaults.
            builder.maxFileSize = 1048576L;
            builder.setEventEnabled(false);
            builder.uploadInterval = 86400L;
            builder.setPerfEnabled(false);
            builder.cleanInterval = 86400L;
            config = builder.build(localContext);
        }
        return this.config;
    }

    /**
     * Builds a record for the given detail, with fixed code, type and sequence values, the current
     * time, a RandomIds value as message, the app package name as token, and userId, which stays
     * null until set.
     */
    public final ExceptionRecord createExceptionRecord(String paramString) {
        ExceptionRecord localExceptionRecord = new ExceptionRecord();
        localExceptionRecord.detail = paramString;
        localExceptionRecord.time = System.currentTimeMillis();
        localExceptionRecord.code = 5001;
        localExceptionRecord.message = RandomIds.generate(6);
        localExceptionRecord.type = 1000;
        localExceptionRecord.sequence = 1001;
        localExceptionRecord.name = StringDecoder.decodeString("").intern();
        localExceptionRecord.token = this.context.getPackageName();
        localExceptionRecord.uid = this.userId;
        return localExceptionRecord;
    }

    /**
     * Does nothing unless event collection is enabled. A catch-up EventUploadTask is scheduled 10
     * later when the stored upload time is older than the interval. After that the periodic job is
     * registered.
     */
    public final void scheduleEventUpload() {
        if (!getInstance(this.context).getConfig().eventEnabled) {
            return;
        }
        EventUploadJob localJob = new EventUploadJob(this.context);
        int i = (int) getInstance(this.context).getConfig().uploadInterval;
        // Clamps the interval to at least 1800; for example, an uploadInterval of 600 becomes
        // 1800.
        if (i < 1800) {
            i = 1800;
        }
        long l = TimePrefs.from(this.context).getTime(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // The interval is in seconds and is compared against milliseconds. For example, with i =
        // 86400 the stored time must be more than 86,400,000 ms old.
        if (System.currentTimeMillis() - l > i * 1000) {
            ScheduledJobManager.getInstance(this.context).schedule(new EventUploadTask(this, localJob), 10);
        }
        // The class lock stops two callers from interleaving the cancel and the single retry
        // below, which runs only when schedulePeriodic returns false.
        synchronized (StatsController.class) {
            if (!ScheduledJobManager.getInstance(this.context).schedulePeriodic(localJob, i, 0)) {
                ScheduledJobManager.getInstance(this.context).cancel(StringDecoder.decodeString("").intern());
                ScheduledJobManager.getInstance(this.context).schedulePeriodic(localJob, i, 0);
            }
        }
    }

    /**
     * Same steps as scheduleEventUpload, except that the interval comes from cleanInterval and the
     * catch-up PerfUploadTask is scheduled 15 later.
     */
    public final void schedulePerfUpload() {
        if (!getInstance(this.context).getConfig().perfEnabled) {
            return;
        }
        PerfUploadJob localJob = new PerfUploadJob(this.context);
        int i = (int) getInstance(this.context).getConfig().cleanInterval;
        if (i < 1800) {
            i = 1800;
        }
        long l = TimePrefs.from(this.context).getTime(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        if (System.currentTimeMillis() - l > i * 1000) {
            ScheduledJobManager.getInstance(this.context).schedule(new PerfUploadTask(this, localJob), 15);
        }
        synchronized (StatsController.class) {
            if (!ScheduledJobManager.getInstance(this.context).schedulePeriodic(localJob, i, 0)) {
                ScheduledJobManager.getInstance(this.context).cancel(StringDecoder.decodeString("").intern());
                ScheduledJobManager.getInstance(this.context).schedulePeriodic(localJob, i, 0);
            }
        }
    }
}
