package com.xiaomi.stats.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.xiaomi.push.EventUploadJob;
import com.xiaomi.push.ScheduledJobManager;
import com.xiaomi.push.service.StatsUploadChannel;
import com.xiaomi.stats.cache.CacheManager;
import com.xiaomi.stats.cache.FileMessageCache;
import com.xiaomi.stats.model.ExceptionRecord;
import com.xiaomi.stats.model.PerfRecord;
import com.xiaomi.stats.model.StatsConfig;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StatsTest {
    private Application app;
    private StatsController controller;

    @Before
    public void start() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StatsConfig config = new StatsConfig.StatsConfigBuilder().setEventEnabled(true).setPerfEnabled(true).build(app);
        StatsHelper.initialize(app, config, new FileMessageCache(app), new CacheManager(app));
        controller = StatsController.getInstance(app);
        idle();
        controller.eventRecords.clear();
        controller.perfRecords.clear();
        StatsUploadChannel.take();
    }

    private void idle() throws Exception {
        controller.executor.submit(() -> { }).get();
    }

    @Test
    public void initializeBindsTheStoresAndSchedulesTheUploads() {
        assertTrue(controller.getConfig().eventEnabled);
        // the periodic upload job is already scheduled: a second one with its id is refused until it is cancelled
        EventUploadJob job = new EventUploadJob(app);
        assertFalse(ScheduledJobManager.getInstance(app).schedulePeriodic(job, 1800, 0));
        ScheduledJobManager.getInstance(app).cancel(job.getId());
        assertTrue(ScheduledJobManager.getInstance(app).schedulePeriodic(job, 1800, 0));
    }

    @Test
    public void exceptionEventsAreKeptThenFlushedAtTen() throws Exception {
        StatsHelper.reportException(app, controller.createExceptionRecord("x"));
        idle();
        assertEquals(1, controller.eventRecords.get("1000").size());
        for (int i = 0; i < 9; i++) {
            StatsHelper.reportException(app, controller.createExceptionRecord("x"));
        }
        idle();
        assertTrue(controller.eventRecords.isEmpty());
    }

    @Test
    public void performanceCountersMergeByKeyAndFlushAtTen() throws Exception {
        for (int i = 0; i < 2; i++) {
            StatsHelper.reportPerformance(app, perf(1, 5));
        }
        idle();
        assertEquals(2, controller.countPerf());
        PerfRecord merged = (PerfRecord) controller.perfRecords.values().iterator().next().values().iterator().next();
        assertEquals(10, merged.timestamp);
        StatsHelper.reportPerformance(app, perf(8, 1));
        idle();
        assertTrue(controller.perfRecords.isEmpty());
    }

    private static PerfRecord perf(long duration, long timestamp) {
        PerfRecord record = new PerfRecord();
        record.type = 1;
        record.name = "n";
        record.sequence = 1;
        record.count = 1;
        record.duration = duration;
        record.timestamp = timestamp;
        return record;
    }

    @Test
    public void writtenRecordFilesAndAnOversizedFileAreUploadedAndRemoved() throws Exception {
        File dir = app.getExternalFilesDir(null);
        File big = new File(dir, "big");
        try (RandomAccessFile file = new RandomAccessFile(big, "rw")) {
            file.setLength(6L * 1024 * 1024);
        }
        // the event writer makes its record file (with the blank lock mode it stops before writing to it)
        FileMessageCache events = new FileMessageCache(app);
        events.setMessageMap(new HashMap<>());
        events.addMessage(controller.createExceptionRecord("x"));
        events.flushMessages();
        File eventFile = new File(dir, "10000");
        assertTrue(eventFile.exists());
        events.processCacheFiles();
        assertFalse(big.exists());
        assertFalse(eventFile.exists());
        assertEquals(1, StatsUploadChannel.take().size());

        // the perf writer's file is read (as far as the blank lock mode lets it), handed on and removed
        List<List<String>> sent = new ArrayList<>();
        CacheManager perf = new CacheManager(app) {
            @Override
            public void sendRecords(List<String> list) {
                sent.add(list);
            }
        };
        perf.setCacheMap(new HashMap<>());
        perf.addRecord(perf(1, 5));
        perf.flush();
        File perfFile = new File(dir, "1n0");
        assertTrue(perfFile.exists());
        perf.uploadCachedFiles();
        assertFalse(perfFile.exists());
        assertEquals(1, sent.size());
    }

    @Test
    public void defaultConfigurationAndExceptionRecord() {
        StatsConfig config = new StatsConfig.StatsConfigBuilder().build(app);
        assertEquals(1048576L, config.maxFileSize);
        assertFalse(config.eventEnabled);
        assertTrue(config.toString().contains(app.getPackageName()));

        ExceptionRecord record = controller.createExceptionRecord("detail");
        assertEquals(5001, record.code);
        assertEquals(1000, record.type);
        assertEquals(1001, record.sequence);
        assertEquals(app.getPackageName(), record.token);
        assertEquals(6, record.message.length());
        assertNotEquals(record.message, controller.createExceptionRecord("detail").message);
    }
}
