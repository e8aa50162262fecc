/*
 * Checks the request identity helpers on a fresh Robolectric device. The user agent starts with
 * the app's package name, ends with the device brand and is cached, so a second call returns the
 * very same String object. ChannelVerifier.checkState gives 0 and TokenVerifier.validateToken
 * passes.
 */
package com.huawei.updatesdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Build;

import com.huawei.updatesdk.support.app.context.ContextProvider;
import com.huawei.updatesdk.util.check.ChannelVerifier;
import com.huawei.updatesdk.util.check.TokenVerifier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    @Test
    public void userAgentAndChannelChecks() {
        // Registers ContextProvider so that code reaching the application through it finds one.
        Robolectric.setupContentProvider(ContextProvider.class);
        String userAgent = UserAgent.getUserAgent();
        assertTrue(userAgent, userAgent.startsWith(RuntimeEnvironment.getApplication().getPackageName()));
        assertTrue(userAgent, userAgent.endsWith(Build.BRAND));
        // assertSame rather than assertEquals: the string is built once and the same object is
        // handed out again.
        assertSame(userAgent, UserAgent.getUserAgent());
        // the settings' names and expected values are blank hidden strings: a blank setting matches them
        assertEquals(0, ChannelVerifier.checkState());
        assertTrue(TokenVerifier.validateToken());
    }
}
