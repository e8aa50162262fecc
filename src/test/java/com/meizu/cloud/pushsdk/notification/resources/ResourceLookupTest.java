package com.meizu.cloud.pushsdk.notification.resources;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: resource ids by name; the names are hidden blanks, so none is found. */
@RunWith(RobolectricTestRunner.class)
public class ResourceLookupTest {

    @Test
    public void blankNamesFindNoResource() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(0, ResourceLookup.getNotifyIconId(app));
        assertEquals(0, ResourceLookup.getFlymeIconId(app));
        assertEquals(0, ResourceLookup.getLayoutId(app));
    }
}
