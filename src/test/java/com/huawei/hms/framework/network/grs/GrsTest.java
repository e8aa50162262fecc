/*
 * Drives the GRS address lookup in Robolectric: stored server answers in shared preferences, the
 * service list saved for the server query, a server query with no servers, 503 back-off, HTTP task
 * preconditions, the analytics report and country resolution. Tests seed or read preference files
 * directly, using the keys the library derives, then call GrsClient, GrsApi or the request manager
 * and check the result. HianalyticsHelper is a process-wide singleton, so tearDown switches
 * reporting off and empties its events.
 */
package com.huawei.hms.framework.network.grs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.hianalytics.HianalyticsHelper;
import com.huawei.hms.framework.network.grs.c.GrsRequestManager;
import com.huawei.hms.framework.network.grs.client.GrsResponse;
import com.huawei.hms.framework.network.grs.client.HttpGetTask;
import com.huawei.hms.framework.network.grs.client.MultiServerRequester;
import com.huawei.hms.framework.network.grs.client.ReportHelper;
import com.huawei.hms.framework.network.grs.parser.CountryResolver;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class GrsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // Only reportSendsOneEvent switches reporting on; resetting it here keeps that setting and
        // its events from carrying into other tests.
        HianalyticsHelper.getInstance().setEnableReport(false);
        HianalyticsHelper.getInstance().clear();
    }

    /**
     * Only the serving country is set; each test passes its own country code.
     */
    private static GrsBaseInfo info(String serCountry) {
        GrsBaseInfo info = new GrsBaseInfo();
        info.setSerCountry(serCountry);
        return info;
    }

    /** J1: with no stored answer and no bundled config, the lookup ends empty without throwing. */
    @Test
    public void synGetGrsUrlWithoutConfigIsEmpty() {
        assertEquals("", new GrsClient(context, info("CN")).synGetGrsUrl("svc", "k"));
        // The static API is initialised with a base info before its lookup; the instance call
        // above needs no such step.
        GrsApi.grsSdkInit(context, info("DE"));
        assertEquals("", GrsApi.synGetGrsUrl("svc", "k"));
    }

    /** J1: an unexpired server answer stored for the base info gives the address; an expired one does not. */
    @Test
    public void synGetGrsUrlReadsTheStoredAnswerUntilItExpires() {
        GrsBaseInfo info = info("FR");
        // GrsCache derives the key from the base info and context, so the test writes exactly
        // where the client reads.
        String key = com.huawei.hms.framework.network.grs.a.GrsCache.key(info, context);
        String answer = "{\"svc\":{\"k\":\"https://127.0.0.1/x\"}}";
        // The expiry is stored next to the answer under key + "time", as epoch milliseconds in a
        // string; now + 60000 keeps the answer valid for one more minute.
        context.getSharedPreferences("grs_answers", Context.MODE_PRIVATE).edit().putString(key, answer)
            .putString(key + "time", String.valueOf(System.currentTimeMillis() + 60000)).commit();
        assertEquals("https://127.0.0.1/x", new GrsClient(context, info).synGetGrsUrl("svc", "k"));

        // Only the expiry is rewritten, to one millisecond in the past. The answer itself stays,
        // so the empty result comes from the expiry check alone.
        context.getSharedPreferences("grs_answers", Context.MODE_PRIVATE).edit()
            .putString(key + "time", String.valueOf(System.currentTimeMillis() - 1)).commit();
        assertEquals("", new GrsClient(context, info).synGetGrsUrl("svc", "k"));
    }

    /** J1/J2: a query stores the services asked for, merged, as the POST body the server query sends. */
    @Test
    public void queryStoresTheServiceListAsPostBody() throws Exception {
        new GrsClient(context, info("PT")).synGetGrsUrl("svc", "k");
        // A second lookup for another service in the same country must add to the stored list
        // rather than replace it.
        new GrsClient(context, info("PT")).synGetGrsUrl("other", "k");
        // The preference key and the JSON field name are the same decoded string, so the test
        // takes both from StringDecoder instead of spelling them out.
        String bodyKey = StringDecoder.decodeString("").intern();
        String body = context.getSharedPreferences("grs_services", Context.MODE_PRIVATE).getString(bodyKey, "");
        JSONArray services = new JSONObject(body).getJSONArray(bodyKey);
        assertEquals(2, services.length());
        assertTrue(services.toString().contains("\"svc\"") && services.toString().contains("\"other\""));
    }

    /** The rules the lookup rests on: answer parsing, merging and the back-off time of a 503 answer. */
    @Test
    public void answerParsingMergingAndKeys() throws Exception {
        assertEquals("https://127.0.0.1/x", GrsAnswerReader.a("{\"svc\":{\"k\":\"https://127.0.0.1/x\"}}", "svc", "k"));
        assertEquals("", GrsAnswerReader.a("{\"svc\":{}}", "svc", "k"));
        assertEquals("", GrsAnswerReader.a("not json", "svc", "k"));

        JSONArray merged = new JSONObject(com.huawei.hms.framework.network.grs.c.JsonListMerger.a("{\"\":[\"a\"]}",
            "{\"\":[\"b\"]}")).getJSONArray("");
        assertEquals(2, merged.length());

        Map<String, List<String>> headers = Collections.singletonMap("", Collections.singletonList("30"));
        // The header value "30" is read as seconds: 30 × 1000 = 30000 ms of back-off.
        assertEquals(30000, new GrsResponse(503, headers, new byte[0], 5).getCacheDuration());
    }

    /**
     * J2: a plain http URL is not queried, and its callback is not called; an https one needs the bundled trust
     * certificate, whose asset name is hidden, so it stops before connecting.
     */
    @Test
    public void httpGetTaskNeedsHttpsAndTrustStore() throws Exception {
        List<GrsResponse> results = new ArrayList<>();
        assertNull(new HttpGetTask("http://127.0.0.1:1/x", 0, results::add, context, "svc", info("CN")).call());
        assertThrows(AssertionError.class,
            () -> new HttpGetTask("https://127.0.0.1:1/x", 0, results::add, context, "svc", info("CN")).call());
        // Neither call reached the callback: not the refused http one, and not the https one that
        // stopped before connecting.
        assertTrue(results.isEmpty());
    }

    /** J2: without a server list the sync query gives null and the async one calls the failure callback. */
    @Test
    public void serverQueryWithoutServersGivesNoAnswer() throws Exception {
        GrsBaseInfo info = info("IT");
        com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo =
            new com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo(info, context);
        // One PreferencesStore named "t" fills both store slots of GrsCache, and the same store is
        // passed to each query.
        com.huawei.hms.framework.network.grs.a.PreferencesStore store = new com.huawei.hms.framework.network.grs.a.PreferencesStore(context, "t");
        GrsRequestManager requests = new com.huawei.hms.framework.network.grs.a.GrsCache(store, store, new GrsRequestManager()).b();
        assertNull(requests.a(reportInfo, "svc", store));

        // A latch of one lets the test wait for whichever callback fires first. The ten-second
        // limit below turns a callback that never fires into a failure instead of a hang.
        CountDownLatch done = new CountDownLatch(1);
        AtomicReference<String> outcome = new AtomicReference<>();
        // The no-argument override records "none" and the response override records "answer"; the
        // test expects "none".
        requests.a(reportInfo, new GrsQueryCallback() {
            @Override
            public void a() {
                outcome.set("none");
                done.countDown();
            }

            @Override
            public void a(GrsResponse response) {
                outcome.set("answer");
                done.countDown();
            }
        }, "svc", store);
        assertTrue(done.await(10, TimeUnit.SECONDS));
        assertEquals("none", outcome.get());
    }

    /** J2: a 503 answer sets a back-off under the key the request manager reads, so it stops querying. */
    @Test
    public void serviceUnavailableBacksOffFurtherQueries() {
        GrsBaseInfo info = info("ES");
        com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo reportInfo =
            new com.huawei.hms.framework.network.grs.c.b.ServicesReportInfo(info, context);
        com.huawei.hms.framework.network.grs.a.PreferencesStore store = new com.huawei.hms.framework.network.grs.a.PreferencesStore(context, "t");
        com.huawei.hms.framework.network.grs.a.GrsCache cache = new com.huawei.hms.framework.network.grs.a.GrsCache(store, store,
            new GrsRequestManager());
        Map<String, List<String>> headers = Collections.singletonMap("", Collections.singletonList("30"));
        // This 503 answer carries the same "30" header as above, so the back-off it sets covers 30
        // seconds from now.
        new MultiServerRequester(reportInfo, cache).onResult(new GrsResponse(503, headers, new byte[0], 5));

        com.huawei.hms.framework.network.grs.d.BackoffCache.a entry =
            com.huawei.hms.framework.network.grs.d.BackoffCache.a(info.getGrsParasTag(false, true, context));
        assertTrue(entry != null && entry.a());
        // A request manager taken from the same cache is asserted to give null while that back-off
        // is active.
        assertNull(cache.b().a(reportInfo, "svc", store));
    }

    /** J3: the statistics of a request reach the analytics library as one event. */
    @Test
    public void reportSendsOneEvent() throws Exception {
        HianalyticsHelper helper = HianalyticsHelper.getInstance();
        helper.setEnableReport(true);
        ArrayList<GrsResponse> responses = new ArrayList<>();
        // One 200 response with body "{}" is the only input to the report.
        responses.add(new GrsResponse(200, Collections.emptyMap(), "{}".getBytes("UTF-8"), 12));
        ReportHelper.report(responses, 3, new JSONArray(), context);
        // Waiting on an empty task on the report executor lets report work queued ahead of it run
        // before the count; this relies on tasks running in submission order.
        helper.getReportExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertEquals(1, helper.getEvents().size());

        helper.setEnableReport(false);
        // With reporting off, the same call must add nothing, so the count stays at the 1 from
        // before.
        ReportHelper.report(responses, 3, new JSONArray(), context);
        helper.getReportExecutor().submit(() -> { }).get(10, TimeUnit.SECONDS);
        assertEquals(1, helper.getEvents().size());
    }

    /** J4: an empty route rule gives no country; an unknown source gives "". */
    @Test
    public void resolveCountryBranches() {
        com.huawei.hms.framework.network.grs.a.PreferencesStore store = new com.huawei.hms.framework.network.grs.a.PreferencesStore(context, "t");
        com.huawei.hms.framework.network.grs.a.GrsCache cache = new com.huawei.hms.framework.network.grs.a.GrsCache(store, store,
            new GrsRequestManager());
        assertNull(CountryResolver.resolveCountry(context, cache, "", info("CN"), true));
        assertEquals("", CountryResolver.resolveCountry(context, cache, "x", info("CN"), true));
        // Under Robolectric's default environment, the app's issue country code is expected to be
        // non-empty.
        assertFalse(GrsApp.getInstance().getIssueCountryCode(context).isEmpty());
    }
}
