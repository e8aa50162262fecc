/*
 * Builds a request JSON from a header, a config record carrying request info and extra data, and a
 * list of scan-result items. The header stays readable. The config and items go into one body,
 * which is compressed and then encrypted with AES-GCM under the token, and only the resulting
 * string is added. The setters must supply every part before toJson is called, and toJson returns
 * null instead of throwing when a part is missing or a step fails.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRequest
implements JsonSerializable {
    public RequestInfo info;
    public List<ScanResultJson> items;
    public JsonSerializable config;
    public String token;
    public RequestHeader header;
    public String extra = "";

    public JsonRequest(String token) {
        this.token = token;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        String extraKey = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        String errorMessage;
        // The item list is checked first, so an absent or empty list fails before the other fields
        // are looked at. After that, header, info and config must all be non-null.
        if (this.items != null && this.items.size() != 0) {
            if (this.header == null || this.info == null || this.config == null) {
                errorMessage = StringDecoder.decodeString("").intern();
                Logger2.log(tag, errorMessage);
                return null;
            }
        } else {
            errorMessage = StringDecoder.decodeString("").intern();
            Logger2.log(tag, errorMessage);
            return null;
        }
        JSONObject result = new JSONObject();
        JSONObject headerJson = this.header.toJson();
        result.put(StringDecoder.decodeString("").intern(), headerJson);
        JSONObject body = new JSONObject();
        JSONObject configJson = this.config.toJson();
        JSONObject infoJson = this.info.toJson();
        // The object returned by config.toJson is modified in place, taking the info and the extra
        // under their own keys.
        configJson.put(StringDecoder.decodeString("").intern(), infoJson);
        try {
            // Extra that parses as a JSON object is nested as an object. Any other text falls back
            // to being stored as a plain string under the same key.
            JSONObject extraJson = new JSONObject(this.extra);
            configJson.put(extraKey, extraJson);
        }
        catch (JSONException jSONException) {
            configJson.put(extraKey, this.extra);
        }
        body.put(StringDecoder.decodeString("").intern(), configJson);
        JSONArray itemArray = new JSONArray();
        for (ScanResultJson item : this.items) {
            JSONObject itemJson = item.toJson();
            // An item that serializes to null is logged and left out, so the array can be shorter
            // than items.
            if (itemJson != null) {
                itemArray.put(itemJson);
                continue;
            }
            Logger2.log(tag, StringDecoder.decodeString("").intern());
        }
        body.put(StringDecoder.decodeString("").intern(), itemArray);
        String bodyText = body.toString();
        String charsetName = StringDecoder.decodeString("").intern();
        String encrypted;
        try {
            // The body text is turned into bytes with the named charset before compression. An
            // unsupported charset ends the call with null.
            byte[] payload = IoUtils.compress(bodyText.getBytes(charsetName));
            encrypted = ConfigProvider.getInstance().forAlgorithm(ConfigProvider.CryptoAlgorithm.AES_GCM).encrypt(this.token, payload);
        }
        catch (UnsupportedEncodingException unsupportedEncodingException) {
            errorMessage = StringDecoder.decodeString("").intern();
            Logger2.log(tag, errorMessage);
            return null;
        }
        if (TextUtils.isEmpty(encrypted)) {
            errorMessage = StringDecoder.decodeString("").intern();
            Logger2.log(tag, errorMessage);
            return null;
        }
        String payloadKey = StringDecoder.decodeString("").intern();
        result.put(payloadKey, encrypted);
        return result;
    }

    public void setHeader(RequestHeader header) {
        this.header = header;
    }

    public void setInfo(RequestInfo info) {
        this.info = info;
    }

    public void setConfig(StatusRecord statusRecord) {
        this.config = statusRecord;
    }

    public void setExtra(String extra) {
        // Null is ignored, so extra is never null when toJson parses it.
        if (extra == null) return;
        this.extra = extra;
    }

    public void setItems(List<ScanResultJson> list) {
        this.items = list;
    }
}
