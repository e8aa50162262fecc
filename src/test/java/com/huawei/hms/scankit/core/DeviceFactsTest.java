/*
 * Checks the app and device facts gathered for reports within Robolectric's application context:
 * the version name, a non-empty device bundle, a config bundle that names the package, a
 * two-letter issue country, and empty results from the country and network lookups.
 */
package com.huawei.hms.scankit.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * J8: device and app facts for the reports.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceFactsTest {
    @Test
    public void appFactsAndBlankServiceNames() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("3.5.12", AppInfoHelper.getVersionName(context));
        Bundle info = new DeviceInfoCollector(context).collectInfo();
        assertTrue(info.keySet().size() > 0);
        Bundle config = AppConfigBundle.getConfigBundle(context);
        assertTrue(config.toString().contains(context.getPackageName()));
        String issueCountry = new IssueCountryProvider(context, false).getIssueCountryCode();
        // Only the length is checked, so any two-letter country code passes.
        assertEquals(2, issueCountry.length());
        // the telephony and connectivity service names and the permission checked are hidden (blank) strings
        assertEquals("", new CountryDetector(context, false).getCountry());
        assertEquals("", NetworkTypeHelper.getNetworkType(context));
    }
}
