/*
 * Robolectric test of SdkLoadHandler's service lookup and asynchronous load. Two services are
 * registered in the shadow package manager, and findServiceFor with the base class must return the
 * subclass. Two handlers then call sendData: one has a push interface and one has none. Each
 * reports its outcome through the constructor's callback from the handler thread, so the test
 * polls for both results.
 */
package com.getui.gtc.service.loader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;
import android.util.Pair;

import com.getui.gtc.base.GtcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** J17: find the service subclass and load a plugin SDK through the push interface on the handler thread. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoadHandlerTest {
    /**
     * Base and Sub are both declared services; Sub is the one findServiceFor should pick for the
     * Base type.
     */
    public static class Base extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    public static class Sub extends Base {
    }

    @Test
    public void j17_findServiceAndLoad() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        GtcProvider.setContext(app);
        // cachedPackageInfo is a static cache, reset to null so the services added below are read
        // instead of package data from an earlier test.
        Field cached = SdkLoadHandler.class.getDeclaredField("cachedPackageInfo");
        cached.setAccessible(true);
        cached.set(null, null);
        ServiceInfo base = new ServiceInfo();
        base.name = Base.class.getName();
        base.packageName = app.getPackageName();
        ServiceInfo sub = new ServiceInfo();
        sub.name = Sub.class.getName();
        sub.packageName = app.getPackageName();
        shadowOf(app.getPackageManager()).addOrUpdateService(base);
        shadowOf(app.getPackageManager()).addOrUpdateService(sub);
        Pair<ServiceInfo, Class> found = SdkLoadHandler.findServiceFor(app, Base.class);
        assertEquals(sub.name, found.first.name);
        assertEquals(Sub.class, found.second);

        List<Boolean> results = new CopyOnWriteArrayList<>();
        List<String> dirs = new CopyOnWriteArrayList<>();
        SdkLoadHandler handler = new SdkLoadHandler(results::add);
        // The push interface records the string the bundle holds under "".
        handler.pushInterface = data -> dirs.add(data.getString("")) ;
        handler.sendData("dir", "p", "k", "e", "svc");
        // This second handler has no push interface, and it supplies the false result.
        new SdkLoadHandler(results::add).sendData("dir", "p", "k", "e", "svc");
        // The loop polls at most 100 times 50 ms, five seconds, until both results are in.
        for (int i = 0; i < 100 && results.size() < 2; i++) {
            Thread.sleep(50);
        }
        // Only membership is checked, because the two handlers may finish in either order.
        assertTrue(results.contains(true) && results.contains(false));
        // the bundle's names are hidden (blank): the last value stands under ""
        assertEquals("svc", dirs.get(0));
    }
}
