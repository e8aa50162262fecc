/*
 * Holds one scan result record and converts it to and from JSON. parseJson reads the plain fields
 * and decrypts the payload with the default cipher and the token from TokenKeyStore. toJson writes
 * the fields together with the payload parsed as a nested JSON object. toEncryptedJson builds on
 * toJson and also puts the payload, encrypted with the same cipher and token, into the object.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanResultJson implements JsonSerializable {
    public String errorInfo;
    public String packageName;
    public String payload;
    public String scanType;
    public String time;
    public String version;

    /**
     * A null object leaves every field unchanged. optString gives "" for missing keys, so an
     * absent payload is passed to decrypt as "".
     */
    public void parseJson(JSONObject object) {
        String key;
        if (object != null) {
            this.errorInfo = object.optString(StringDecoder.decodeString("").intern());
            this.payload = object.optString(StringDecoder.decodeString("").intern());
            String token = TokenKeyStore.getInstance().getToken();
            // The encrypted text read above is overwritten with its decrypted form.
            this.payload = ConfigProvider.getInstance().getCipher(ConfigProvider.CipherType.DEFAULT).decrypt(token, this.payload);
            this.scanType = object.optString(StringDecoder.decodeString("").intern());
            this.time = object.optString(StringDecoder.decodeString("").intern());
            this.packageName = object.optString(StringDecoder.decodeString("").intern());
            key = StringDecoder.decodeString("").intern();
            this.version = object.optString(key);
        }
    }

    public JSONObject toEncryptedJson() throws JSONException {
        JSONObject json = toJson();
        // toJson returns null when the payload is empty, so an empty payload ends here as a
        // JSONException.
        if (json == null) {
            throw new JSONException(StringDecoder.decodeString("").intern());
        }
        String token = TokenKeyStore.getInstance().getToken();
        // The raw payload text is encrypted, not the nested object that toJson built from it.
        String encrypted = ConfigProvider.getInstance().getCipher(ConfigProvider.CipherType.DEFAULT).encrypt(token, this.payload);
        json.put(StringDecoder.decodeString("").intern(), encrypted);
        return json;
    }

    public void setErrorInfo(String errorInfo) {
        this.errorInfo = errorInfo;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public void setScanType(String scanType) {
        this.scanType = scanType;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getScanType() {
        return this.scanType;
    }

    public String getTime() {
        return this.time;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        JSONObject object = new JSONObject();
        object.put(StringDecoder.decodeString("").intern(), this.scanType);
        object.put(StringDecoder.decodeString("").intern(), this.time);
        object.put(StringDecoder.decodeString("").intern(), this.errorInfo);
        object.put(StringDecoder.decodeString("").intern(), this.packageName);
        object.put(StringDecoder.decodeString("").intern(), this.version);
        // The payload must be JSON object text, or the constructor throws JSONException. When it
        // is empty the whole result is null even if the other fields are set.
        if (!TextUtils.isEmpty(this.payload)) {
            object.put(StringDecoder.decodeString("").intern(), new JSONObject(this.payload));
            return object;
        }
        return null;
    }
}
