package com.getui.gtc.db;

import android.content.Context;
import android.content.SharedPreferences;

import com.getui.gtc.base.GtcProvider;

/**
 * The core's persisted ids: field 4 is the device id (cid), field 9 the generated id.
 */
public class StubConfig {
    public static final int DEVICE_ID = 4;
    public static final int GENERATED_ID = 9;
    static final String PREFS = "gtc_stub_config";

    public String deviceId;
    public String generatedId;

    StubConfig() {
        SharedPreferences prefs = prefs();
        if (prefs != null) {
            deviceId = prefs.getString(String.valueOf(DEVICE_ID), null);
            generatedId = prefs.getString(String.valueOf(GENERATED_ID), null);
        }
    }

    /**
     * Stores one field; the caller sets the field when it was stored.
     *
     * @return true when stored
     */
    public boolean update(int field, String value) {
        if (field != DEVICE_ID && field != GENERATED_ID) {
            return false;
        }
        SharedPreferences prefs = prefs();
        return prefs != null && prefs.edit().putString(String.valueOf(field), value).commit();
    }

    private static SharedPreferences prefs() {
        Context context = GtcProvider.context();
        return context == null ? null : context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
