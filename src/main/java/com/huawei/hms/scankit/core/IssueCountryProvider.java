/*
 * Works out an issue country code once, at construction. It starts from a default value, tries to
 * replace it with the code GrsApp returns for the given context, and then upper-cases the result.
 * A null context or a failed lookup leaves the default in place.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsApp;

import java.util.Locale;

public class IssueCountryProvider {
    private static final String TAG = "";
    private String defaultCountryCode = StringDecoder.decodeString("").intern();
    /**
     * Starts equal to the default, so the early returns and the catch paths still leave a value.
     */
    private String issueCountryCode = defaultCountryCode;

    /**
     * Instantiates a new Issue country provider.
     */
    public IssueCountryProvider(Context context, boolean isHmsVersion) {
        loadIssueCountryCode(context, isHmsVersion);
        // Locale.ENGLISH keeps the upper-casing the same whatever the device locale is. For
        // example, it avoids the Turkish dotted-I rules.
        issueCountryCode = issueCountryCode.toUpperCase(Locale.ENGLISH);
    }

    /**
     * Load IssueCountryCode by context.
     */
    private void loadIssueCountryCode(Context context, boolean isHmsVersion) {
        String noGrsCountryCode = StringDecoder.decodeString("").intern();
        if (context == null) {
            return;
        }
        try {
            issueCountryCode = GrsApp.getInstance().getIssueCountryCode(context);
            // When the returned code equals the value checked in hasIssueCountryCode, the method
            // returns without the info log, but the returned value stays assigned.
            if (!hasIssueCountryCode()) {
                return;
            }
            Logger.i(TAG, StringDecoder.decodeString("").intern());
        } catch (NullPointerException nullPointerException) {
            Logger.w(TAG, noGrsCountryCode);
        } catch (Exception e) {
            Logger.w(TAG, noGrsCountryCode);
        }
    }

    private boolean hasIssueCountryCode() {
        String currentCountryCode = issueCountryCode;
        return !StringDecoder.decodeString("").intern().equals(currentCountryCode);
    }

    public String getIssueCountryCode() {
        return issueCountryCode;
    }
}
