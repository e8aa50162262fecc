/*
 * Checks that HmsLogger drops lines below its level and passes the rest to Android logging, and
 * that the HMSLog facade also writes through, reading everything back from Robolectric's captured
 * log.
 */
package com.huawei.hms.base.log;

import static org.junit.Assert.assertEquals;

import android.util.Log;

import com.huawei.hms.support.log.HMSLog;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class HmsLoggerTest {
    /** J13: lines at or above the level reach logcat with their tag and text; lower ones are dropped. */
    @Test
    public void logsAtOrAboveLevel() {
        // Clearing the shadow log first keeps lines from earlier tests out of the counts below.
        ShadowLog.clear();
        HmsLogger logger = new HmsLogger();
        logger.log(Log.WARN, "T", "m");
        logger.log(Log.DEBUG, "T", "dropped");
        // The facade writes under its own tag "H", so it cannot change the count for tag "T".
        HMSLog.e("H", "facade");
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("T");
        assertEquals(1, items.size());
        assertEquals(Log.WARN, items.get(0).type);
        assertEquals("m", items.get(0).msg);
        assertEquals("facade", ShadowLog.getLogsForTag("H").get(0).msg);
    }
}
