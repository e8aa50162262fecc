package com.huawei.hms.framework.network.grs;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/** The countries and app name a GRS lookup is made for. */
public class GrsBaseInfo {
    private String serCountry;
    private String regCountry;
    private String issueCountry;
    private String appName;

    public String getSerCountry() {
        return serCountry;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }

    public String getRegCountry() {
        return regCountry;
    }

    public void setRegCountry(String regCountry) {
        this.regCountry = regCountry;
    }

    public String getIssueCountry() {
        return issueCountry;
    }

    public void setIssueCountry(String issueCountry) {
        this.issueCountry = issueCountry;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    /**
     * The query string of a GRS server request: each set field as name=value, joined by '&'.
     *
     * @param isRegular unused by this version, kept by the callers' form
     * @param isAnonymous unused by this version, kept by the callers' form
     * @param appName the app name to send, or empty
     * @param context unused by this version, kept by the callers' form
     * @return the query string, "" when nothing is set
     */
    public String getGrsReqParamJoint(boolean isRegular, boolean isAnonymous, String appName, Context context) {
        StringBuilder builder = new StringBuilder();
        append(builder, "ser_country", serCountry);
        append(builder, "reg_country", regCountry);
        append(builder, "issue_country", issueCountry);
        append(builder, "app_name", appName);
        return builder.toString();
    }

    /**
     * The key that identifies this lookup within the app: its package and fields. Equal fields give equal keys.
     */
    public String getGrsParasTag(boolean isRegular, boolean isAnonymous, Context context) {
        String packageName = context == null ? "" : context.getPackageName();
        return packageName + '?' + getGrsReqParamJoint(isRegular, isAnonymous, appName, context);
    }

    private static void append(StringBuilder builder, String name, String value) {
        if (TextUtils.isEmpty(value)) {
            return;
        }
        if (builder.length() > 0) {
            builder.append('&');
        }
        builder.append(name).append('=').append(Uri.encode(value));
    }
}
