package com.getui.gtc.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.getui.gtc.base.GtcProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J18: values read out of other SDKs' classes; a missing class or method gives null / 0. */
@RunWith(RobolectricTestRunner.class)
public class ReflectorTest {
    @Test
    public void j18_missingClassOrHiddenMethodGivesNothing() {
        GtcProvider.setContext(RuntimeEnvironment.getApplication());
        assertNull(Reflector.loadStringValue("no.such.Sdk"));
        assertEquals(0, Reflector.loadIntValue("no.such.Sdk"));
        // the method name is hidden (blank): an existing class has no such method
        assertNull(Reflector.loadStringValueAgain(StringBuilder.class.getName()));
    }
}
