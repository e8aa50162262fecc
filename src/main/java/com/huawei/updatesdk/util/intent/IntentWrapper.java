/*
 * Wraps a possibly null Android Intent so callers can read its action and extras without their own
 * null checks. Each getter first calls hasIntent and returns a fallback when there is no intent.
 * The int, boolean, long and string getters also catch any exception raised while reading the
 * extras, log it and return the fallback, so a malformed intent does not reach the caller as an
 * exception.
 */
package com.huawei.updatesdk.util.intent;

import android.content.Intent;
import android.os.Bundle;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.base.log.ErrorLog;

public final class IntentWrapper {
    private Intent intent;

    private IntentWrapper(Intent intent) {
        this.intent = intent;
    }

    /**
     * A null intent is accepted; hasIntent then reports false and every getter returns its
     * fallback.
     */
    public static IntentWrapper wrap(Intent sourceIntent) {
        return new IntentWrapper(sourceIntent);
    }

    public int getIntExtra(String key, int defaultValue) {
        if (hasIntent()) {
            try {
                return this.intent.getIntExtra(key, defaultValue);
            } catch (Exception e) {
                ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * A null action becomes an empty string, so the result is never null.
     */
    public String getAction() {
        String action = "";
        if (hasIntent()) {
            String sourceAction = this.intent.getAction();
            if (sourceAction != null) {
                action = sourceAction;
            }
        }
        return action;
    }

    /**
     * No caller default here: a missing intent or a read error gives an empty string, but a
     * missing key returns what Intent.getStringExtra returns, which is null.
     */
    public String getStringExtra(String key) {
        if (!hasIntent()) {
            return "";
        }
        try {
            return this.intent.getStringExtra(key);
        } catch (Exception e) {
            ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return "";
        }
    }

    public boolean getBooleanExtra(String key, boolean defaultValue) {
        if (hasIntent()) {
            try {
                return this.intent.getBooleanExtra(key, defaultValue);
            } catch (Exception e) {
                ErrorLog.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                return defaultValue;
            }
        } else {
            return defaultValue;
        }
    }

    /**
     * The int default is widened to long, both for the lookup and for the fallback.
     */
    public long getLongExtra(String key, int defaultValue) {
        if (hasIntent()) {
            try {
                return this.intent.getLongExtra(key, defaultValue);
            } catch (Exception e) {
                ErrorLog.error("", StringDecoder.decodeString("").intern());
            }
        }
        return defaultValue;
    }

    /**
     * Returns null rather than an empty Bundle when there is no intent.
     */
    public Bundle getExtras() {
        if (hasIntent()) {
            return this.intent.getExtras();
        }
        return null;
    }

    public Intent getIntent() {
        return this.intent;
    }

    public boolean hasIntent() {
        return this.intent != null;
    }
}
