package com.meizu.cloud.pushsdk.logging;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J16 file logging through DebugLogger; J17 device id under blank names. */
@RunWith(RobolectricTestRunner.class)
public class LoggingTest {

    @Test
    public void flushWritesQueuedEntriesToLogDirectory() {
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pushlog-" + System.nanoTime());
        DelegatingLogger.getInstance().setLogDirectory(dir.getAbsolutePath());
        DebugLogger.i("tag", "message");
        DebugLogger.flush();
        // the writer opened its directory synchronously (the file name itself is a hidden blank)
        assertTrue(dir.isDirectory());
    }

    @Test
    public void deviceIdNeedsHiddenPropertyNames() {
        // the property and telephony class names are hidden blanks: no id, and no crash
        assertNull(SystemProperties.getSystemProperty("ro.serialno"));
        assertNull(DeviceIdentifier.getDeviceId(RuntimeEnvironment.getApplication()));
    }
}
