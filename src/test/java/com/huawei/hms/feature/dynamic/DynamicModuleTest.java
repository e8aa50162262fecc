/*
 * Tests the DynamicModule version policies against a stub remote provider. The provider is a
 * static hook that each test installs and tearDown removes, and the policies call it when asked
 * for module info.
 */
package com.huawei.hms.feature.dynamic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.os.Bundle;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DynamicModuleTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        // The provider is static, so resetting it keeps one test's stub from leaking into the
        // next.
        DynamicModule.setRemoteProvider(null);
    }

    /**
     * Wraps a version number in a Bundle in the form the stub providers return; the tests read it
     * back with getInt under the same key.
     */
    private static Bundle version(int value) {
        Bundle bundle = new Bundle();
        bundle.putInt("", value);
        return bundle;
    }

    /** J14: each policy's choice between the module service's version and the app's own (none here). */
    @Test
    public void policiesChooseVersion() throws Exception {
        Bundle remote = version(3);
        DynamicModule.setRemoteProvider((ctx, name) -> remote);
        // assertSame checks that the policy hands back the provider's own Bundle object.
        assertSame(remote, DynamicModule.PREFER_REMOTE.getModuleInfo(context, "m"));
        assertSame(remote, DynamicModule.PREFER_REMOTE_ELSE_LOCAL.getModuleInfo(context, "m"));
        assertSame(remote, DynamicModule.PREFER_HIGHEST_OR_LOCAL_VERSION.getModuleInfo(context, "m"));

        DynamicModule.setRemoteProvider((ctx, name) -> version(0));
        // A remote version of 0 with no local module still comes back from the else-local policy
        // as the remote bundle's value, 0.
        assertEquals(0, DynamicModule.PREFER_REMOTE_ELSE_LOCAL.getModuleInfo(context, "m").getInt(""));
    }

    /** J14: a failing module service is rethrown only when no version is usable; loading needs a module APK. */
    @Test
    public void remoteFailure() {
        DynamicModule.setRemoteProvider((ctx, name) -> {
            throw new DynamicModule.LoadingException("down");
        });
        assertThrows(DynamicModule.LoadingException.class,
            () -> DynamicModule.PREFER_HIGHEST_OR_LOCAL_VERSION.getModuleInfo(context, "m"));
        assertThrows(DynamicModule.LoadingException.class,
            () -> DynamicModule.PREFER_REMOTE.getModuleInfo(context, "m"));
        // A working provider here shows that the load failure below is not caused by the module
        // service.
        DynamicModule.setRemoteProvider((ctx, name) -> version(3));
        assertThrows(DynamicModule.LoadingException.class,
            () -> DynamicModule.load(context, DynamicModule.PREFER_REMOTE, "m"));
    }
}
