package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;
import android.os.Bundle;

import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.scankit.p.J;
import com.huawei.hms.scankit.p.Ma;
import com.huawei.hms.scankit.p.Na;
import com.huawei.hms.scankit.p.Q;
import com.huawei.hms.scankit.p.da;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J6: usage and scan statistics, as far as the blank server names and cipher names let them run.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportingTest {
    @Test
    public void devModeEventCarriesItsOwnStamp() throws Exception {
        DynamicModuleInitializer.initializeModule(RuntimeEnvironment.getApplication());
        // the blank app name is the dev-mode name
        ScanEventBatcher batcher = new ScanEventBatcher(new Bundle(), "");
        Field id = ScanEventBatcher.Event.class.getDeclaredField("id");
        id.setAccessible(true);
        assertNotNull(id.get(batcher.newEvent(true, 0)));
    }

    @Test
    public void reportScanSetsUpTheReporterAndRejectsAnUntrustedUrl() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ReportManager.instance.reportScan(context, Collections.<String>emptyList()));
        assertTrue(ReportManager.instance.reportScan(context, Arrays.asList("http://127.0.0.1:1/")));
        assertSame(context, AppContextHolder.getContext());
        FileKeyStore keys = new FileKeyStore();
        new File(keys.basePath + "part").mkdirs();
        Method readOrCreate = FileKeyStore.class.getDeclaredMethod("readOrCreate", String.class);
        readOrCreate.setAccessible(true);
        // a missing key part is generated and kept, not read back as the empty file
        String part = (String) readOrCreate.invoke(keys, "part");
        assertEquals(32, part.length());
        assertEquals(part, readOrCreate.invoke(keys, "part"));
        EventTracker tracker = Reporter.instance.createTracker();
        assertNotNull(tracker);
        assertSame(tracker.store, CacheRegistry.getInstance().getByKey(tracker.tag));
        // the URL is checked against the trusted-domain list, whose entries are hidden (blank): it is dropped
        assertEquals("", CacheAccessor.getServerUrl(tracker.tag, ""));
        // an event for a source without URL is dropped before it is queued
        ReportManager.instance.logEvent(0, "scan", new LinkedHashMap<String, String>());
    }

    @Test
    public void eventTaskTakesASessionThenStopsAtTheBlankCipherName() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ReportManager.instance.reportScan(context, Arrays.asList("http://127.0.0.1:1/"));
        String tag = Reporter.instance.createTracker().tag;
        EventReportTask task = new EventReportTask("scan", new JSONObject(), tag, "", 1000L);
        assertTrue(task.token.length() > 0);
        try {
            task.run();
            fail();
        } catch (LinkageError expected) {
            // the cipher's charset name is a hidden (blank) string: the record cannot be encrypted
        }
    }

    @Test
    public void cachedRecordsMergeByKeyAndOneWithoutPayloadIsNotStored() throws Exception {
        Map<String, List<J>> keep = new HashMap<>();
        keep.put("a", new ArrayList<>(Collections.singletonList(new J())));
        Map<String, List<J>> extra = new HashMap<>();
        extra.put("b", Collections.singletonList(new J()));
        Map<String, List<J>> merged = Q.a(keep, extra);
        assertEquals(1, merged.get("a").size());
        assertEquals(1, merged.get("b").size());
        try {
            new ScanResultJson().toEncryptedJson();
            fail();
        } catch (JSONException expected) {
            // a record without payload is not stored
        }
    }

    @Test
    public void eventCacheStoresUnderExplicitNames() {
        Context context = RuntimeEnvironment.getApplication();
        da.a(context, "events", "tag-oper", "[{}]");
        assertEquals("[{}]", da.b(context, "events", "tag-oper", ""));
        PrefsStore.removeKeys(context, "events", "tag-oper");
        assertEquals("", PrefsStore.getString(context, "events", "tag-oper", ""));
        // a blank prefs name stores nothing
        PrefsStore.putString(context, "", "tag-oper", "x");
        assertEquals("", PrefsStore.getString(context, "", "tag-oper", ""));
    }

    @Test
    public void apiCallRecordIsTimedAndCountedUpToTheBlankServiceName() {
        Context context = RuntimeEnvironment.getApplication();
        // the first call tries GRS once (its service name is a hidden, blank string, so no address comes back);
        // from then on each call is timed
        Na.b().a(context, new Bundle());
        Ma record = Na.b().a(context, new Bundle());
        record.setName("buildBitmap");
        assertEquals("buildBitmap", record.l());
        assertNotNull(record.f());
        Na.b().b(record);
        assertEquals(context.getPackageName(), record.m());
        assertTrue(Long.parseLong(record.e()) >= 0);
        // counted; the record then needs the telephony service, whose name is a hidden (blank) string, so it
        // is not sent and the counts stay for the next call
        assertTrue(Na.b().j.containsKey("buildBitmap"));
    }
}
