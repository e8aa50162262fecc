package com.huawei.updatesdk.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.huawei.updatesdk.events.EventDispatcher;
import com.huawei.updatesdk.events.EventListener;
import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.tasks.TaskManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadTaskTest {
    private final List<String> events = Collections.synchronizedList(new ArrayList<>());
    private final EventListener listener = (type, data) -> events.add(type + ":" + data.getIntExtra("", -1));

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(ContextProvider.class);
        EventDispatcher.getDispatcher().addListener(listener);
    }

    @After
    public void tearDown() {
        EventDispatcher.getDispatcher().removeListener(listener);
    }

    private void runToTheEnd(DownloadTask task) throws InterruptedException {
        task.execute();
        long deadline = System.currentTimeMillis() + 20000;
        while (events.isEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(Collections.singletonList("0:5"), events);
        assertFalse(TaskManager.getTasks().contains(task));
        events.clear();
    }

    @Test
    public void downloadThatCannotStartEndsWithTheFailedEvent() throws Exception {
        File storage = new File(ContextProvider.getInstance().getStoragePath());
        // the target file's name is a blank hidden string, so the target is the download directory itself: it
        // cannot be opened for writing, and the task ends failed before it connects
        TaskInfo info = new TaskInfo();
        info.setDownloadUrl("https://127.0.0.1:9/update.apk");
        info.setPackageSize(20480);
        info.setFileName("com.example");
        runToTheEnd(new DownloadTask(info));
        assertTrue(storage.isDirectory());
        // no URL: failed at once as well
        runToTheEnd(new DownloadTask(new TaskInfo()));

        // a cancel deletes the download directory (the module's folder while the names are blank), not the files
        // of other modules beside it
        File other = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "other");
        assertTrue(other.createNewFile());
        new DownloadTask(info).cancelTask();
        long deadline = System.currentTimeMillis() + 5000;
        while (storage.exists() && System.currentTimeMillis() < deadline) {
            Thread.sleep(10);
        }
        assertFalse(storage.exists());
        assertTrue(other.exists());
    }
}
