/*
 * Schedules an Android job for the component named in an intent, and keeps one job id per
 * component class in a single shared instance. scheduleJob looks up or allocates the id under a
 * lock and builds a JobInfo with a zero override deadline. It then loads a class by name,
 * constructs it around the intent, and passes both to a JobScheduler method found by reflection.
 * Any failure along that path is printed and reported as false rather than thrown.
 */
package com.igexin.base.job;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.util.RandomUtil;

import java.util.HashMap;
import java.util.Map;

public final class JobHelper {
    private static JobHelper instance;
    /**
     * Maps each component class name to its job id. The ids stay distinct because a new id is
     * redrawn until no entry uses it. Guarded by lock, not by the instance monitor.
     */
    private final Map<String, Integer> jobIds = new HashMap();
    private final Object lock = new Object();

    private JobHelper() {
    }

    /**
     * Lazily creates the single instance. The method is already synchronized on the class, so the
     * inner block takes the same monitor again.
     */
    public static synchronized JobHelper getInstance() {
        JobHelper jobHelper;
        synchronized (JobHelper.class) {
            if (instance == null) {
                instance = new JobHelper();
            }
            jobHelper = instance;
        }
        return jobHelper;
    }

    public final boolean scheduleJob(Context context, Intent intent) {
        int intValue;
        // Below API 26 this returns false before touching the map, so no id is reserved there.
        if (Build.VERSION.SDK_INT < 26) {
            return false;
        }
        if (context == null) {
            return false;
        }
        if (intent != null) {
            if (intent.getComponent() != null) {
                String className = intent.getComponent().getClassName();
                synchronized (this.lock) {
                    int randomInt;
                    if (this.jobIds.containsKey(className)) {
                        // A component class seen before reuses its id, so repeated calls for the
                        // same class submit jobs under one id.
                        intValue = ((Integer) this.jobIds.get(className)).intValue();
                    } else {
                        // Pick a job id not yet used by another component
                        do {
                            randomInt = RandomUtil.getRandomInt(9);
                        } while (this.jobIds.values().contains(Integer.valueOf(randomInt)));
                        this.jobIds.put(className, Integer.valueOf(randomInt));
                        intValue = randomInt;
                    }
                }
                try {
                    JobScheduler jobScheduler = (JobScheduler) context.getSystemService(StringDecoder.decodeString("").intern());
                    // A zero override deadline lets the job run without waiting on any other
                    // constraint.
                    JobInfo build = new JobInfo.Builder(intValue, intent.getComponent()).setOverrideDeadline(0L).build();
                    Class cls = Class.forName(StringDecoder.decodeString("").intern());
                    Object callback = cls.getConstructor(new Class[]{Intent.class}).newInstance(new Object[]{intent});
                    // The target method is resolved by name with parameter types JobInfo and the
                    // loaded class. If resolving or invoking it throws, the catch below returns
                    // false, and the id allocated above stays reserved in the map.
                    JobScheduler.class.getDeclaredMethod(StringDecoder.decodeString("").intern(), new Class[]{JobInfo.class, cls}).invoke(jobScheduler, new Object[]{build, callback});
                    return true;
                } catch (Throwable error) {
                    error.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }
}
