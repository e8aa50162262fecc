package com.xiaomi.push;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.stats.control.StatsController;

/**
 * The periodic upload of the performance records: sends the stored counters and records the time of the upload where
 * StatsController reads it.
 */
public class PerfUploadJob extends ScheduledJobManager.Job {
    private final Context context;

    public PerfUploadJob(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        return "stats.perf.upload";
    }

    @Override
    public void run() {
        StatsController controller = StatsController.getInstance(context);
        controller.executor.execute(() -> {
            try {
                controller.perfCallback.upload();
            } catch (Exception e) {
                Logger.log(e);
            }
            TimePrefs.from(context).putTime(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), System.currentTimeMillis());
        });
    }
}
