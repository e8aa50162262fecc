package com.xiaomi.push;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.xiaomi.channel.commonutils.logger.Logger;
import com.xiaomi.stats.control.StatsController;

/**
 * The periodic upload of the event records: sends the stored events and records the time of the upload where
 * StatsController reads it.
 */
public class EventUploadJob extends ScheduledJobManager.Job {
    private final Context context;

    public EventUploadJob(Context context) {
        this.context = context;
    }

    @Override
    public String getId() {
        return "stats.event.upload";
    }

    @Override
    public void run() {
        StatsController controller = StatsController.getInstance(context);
        controller.executor.execute(() -> {
            try {
                controller.eventCallback.upload();
            } catch (Exception e) {
                Logger.log(e);
            }
            TimePrefs.from(context).putTime(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), System.currentTimeMillis());
        });
    }
}
