/*
 * Tests of DimManager's device information. The first checks the brand collector and
 * serialize/deserialize round trips. The second covers the RAM cache of the device id, its
 * fallback to an expired value and settings pushed through set. The last two check OAID reading
 * through a bound service and that a Wi-Fi scan returns promptly. Calls that refuse to run on the
 * main thread are sent to a worker through onWorker.
 */
package com.getui.gtc.dim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.config.DeviceIdManager;
import com.getui.gtc.dim.config.DimConfig;
import com.getui.gtc.dim.deviceinfo.DeviceInfo;
import com.getui.gtc.dim.util.DeviceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;

/** J13 .. J15: device information through DimManager and its caches. */
@RunWith(RobolectricTestRunner.class)
public class DimJobsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        GtcProvider.setContext(app);
    }

    /**
     * Each call makes a new single-thread executor and blocks on its result; an exception in the
     * task comes out wrapped in an ExecutionException.
     */
    private static <T> T onWorker(Callable<T> task) throws Exception {
        return Executors.newSingleThreadExecutor().submit(task).get();
    }

    @Test
    public void j13_collectorsAndSerializedValues() throws Exception {
        // The shadowed build brand must come back unchanged from the collector, and a brand
        // unknown to the collectors yields an empty package list.
        ShadowBuild.setBrand("BrandX");
        assertEquals("BrandX", DeviceInfo.getBrand());
        // a brand in no brand map: no package list
        assertTrue(DimManager.getInstance().<java.util.List<?>>get(DimManager.KEY_INSTALLED_PACKAGES).isEmpty());
        // Round trips through serialize and deserialize must give equal values for a string and
        // for an empty list.
        assertEquals("abc", DeviceUtils.deserialize(DeviceUtils.serialize("abc")));
        assertEquals(new ArrayList<>(), DeviceUtils.deserialize(DeviceUtils.serialize(new ArrayList<>())));
        assertNull(DimManager.getInstance().get("no-such-key"));
    }

    @Test
    public void dimCachesAndServerSettings() {
        // DeviceIdManager.deviceId is static and shared by all tests, so it is saved here and
        // restored in finally.
        String before = DeviceIdManager.deviceId;
        try {
            DeviceIdManager.deviceId = "x";
            // The first read caches "x"; the next plain read returns it from RAM even though the
            // source now says "y".
            assertEquals("x", DimManager.getInstance().get(DimManager.KEY_CID));
            DeviceIdManager.deviceId = "y";
            // RAM cache (60 s unless set), 0 asks for a fresh value
            assertEquals("x", DimManager.getInstance().get(DimManager.KEY_CID));
            assertEquals("y", DimManager.getInstance().get(new DimRequest.Builder().key(DimManager.KEY_CID)
                    .ramCacheValidTime(0).build()));
            DeviceIdManager.deviceId = "";
            // The fresh value is empty here, and with useExpiredCacheForReserve the cached "y" is
            // returned in its place.
            assertEquals("y", DimManager.getInstance().get(new DimRequest.Builder().key(DimManager.KEY_CID)
                    .ramCacheValidTime(0).useExpiredCacheForReserve(true).build()));
            // Without the reserve flag, the same empty fresh value is returned as it is.
            assertEquals("", DimManager.getInstance().get(new DimRequest.Builder().key(DimManager.KEY_CID)
                    .ramCacheValidTime(0).build()));
            // The RAM valid time for the device id is set to "0"; with system calls not allowed,
            // the read then returns null.
            DimManager.getInstance().set(DimManager.TYPE_RAM_VALID_TIME, DimManager.KEY_CID, "0");
            assertNull(DimManager.getInstance().get(new DimRequest.Builder().key(DimManager.KEY_CID)
                    .allowSysCall(AllowSysCall.NOT_ALLOW).build()));

            // TYPE_INT parses the text "3" and stores Integer 3 under "k" in DimConfig's map.
            DimManager.getInstance().set(DimManager.TYPE_INT, "k", "3");
            assertEquals(Integer.valueOf(3), DimConfig.InstanceHolder.getInstance().configMap.get("k"));
        } finally {
            DeviceIdManager.deviceId = before;
        }
    }

    @Test
    public void j14_oaidFromBoundVendorService() throws Exception {
        Intent intent = new Intent("").setPackage("");
        // The shadow binds this intent to a Binder that answers transaction code 1 with "oaid-123"
        // and any other code with an empty string.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName("v", "v.S"),
                new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        reply.writeString(code == 1 ? "oaid-123" : "");
                        return true;
                    }
                });
        // onServiceConnected then runs inside bindService, so the answer arrives without idling a
        // looper.
        shadowOf(app).setBindServiceCallsOnServiceConnectedDirectly(true);
        assertEquals("oaid-123", onWorker(() -> DeviceInfo.getOaid(app)));
        // on the main thread it is refused
        assertEquals("", DeviceInfo.getOaid(app));

        // Once the service cannot be bound, the worker-thread read returns an empty string.
        shadowOf(app).declareActionUnbindable("");
        assertEquals("", onWorker(() -> DeviceInfo.getOaid(app)));
    }

    @Test
    public void j15_wifiScanWithBlankPermissionNamesEndsAtOnce() throws Exception {
        long start = System.currentTimeMillis();
        assertNull(onWorker(() -> DeviceInfo.getWifiScanResults(app)));
        // The 4 s bound checks that the scan returns null without waiting on a scan result.
        assertTrue(System.currentTimeMillis() - start < 4000);
    }
}
