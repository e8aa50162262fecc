package com.huawei.hms.framework.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SystemPropUtilsTest {
    /** J16: a property read through the named class's getter; a missing class or getter gives the default. */
    @Test
    public void readsOrDefaults() {
        System.setProperty("hms.test.prop", "v");
        assertEquals("v", SystemPropUtils.getProperty("getProperty", "hms.test.prop", "java.lang.System", "d"));
        assertEquals("d", SystemPropUtils.getProperty("get", "k", "no.such.Clazz", "d"));
        assertEquals("d", SystemPropUtils.getProperty("nope", "k", "java.lang.System", "d"));
    }
}
