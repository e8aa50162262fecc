/*
 * Holds one JSON document read from a stream at construction and answers lookups by walking a
 * separator-delimited path through nested objects, falling back to the caller's default whenever
 * the path cannot be resolved.
 */
package com.huawei.agconnect.config.secure;

import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

class JsonConfigSource implements ConfigSource {
    private final JSONObject json;

    JsonConfigSource(InputStream inputStream) {
        this.json = this.readJson(inputStream);
    }

    /**
     * Never returns null: a null stream, a read failure or unparseable text all yield an empty
     * object, so every later lookup returns its default.
     */
    private JSONObject readJson(InputStream inputStream) {
        String tag = StringDecoder.decodeString("");
        if (inputStream != null) {
            try {
                String charsetName = StringDecoder.decodeString("");
                String content = ConfigUtils.readStream(inputStream, charsetName.intern());
                return new JSONObject(content);
            } catch (IOException e) {
                String msg = StringDecoder.decodeString("");
                Log.e(tag.intern(), msg.intern());
            } catch (JSONException e) {
                String msg = StringDecoder.decodeString("");
                Log.e(tag.intern(), msg.intern());
            }
        }

        return new JSONObject();
    }

    @Override
    public String getValue(String path, String defValue) {
        String separator = StringDecoder.decodeString("");
        // String.split drops trailing empty strings, so without this check a path ending in the
        // separator would silently read the key before it.
        if (path.endsWith(separator.intern())) {
            return defValue;
        } else {
            // split takes a regular expression; element 0 is skipped, middle elements must name
            // nested objects, and the last is read with get and turned into text, so a path that
            // splits into one element reads nothing.
            String[] keyInvalid = path.split(separator.intern());

            try {
                JSONObject jsonObj = this.json;

                for(int idx = 1; idx < keyInvalid.length; ++idx) {
                    if (idx != keyInvalid.length - 1) {
                        jsonObj = jsonObj.getJSONObject(keyInvalid[idx]);
                    } else {
                        return jsonObj.get(keyInvalid[idx]).toString();
                    }
                }
            } catch (JSONException e) {
                // A missing key or a middle element that is not an object lands here; the warning
                // carries the full path.
                String message = StringDecoder.decodeString("");
                message = message.intern() + path;
                String logTag = StringDecoder.decodeString("");
                Log.w(logTag.intern(), message);
            }

            return defValue;
        }
    }

    public String toString() {
        String mark = StringDecoder.decodeString("");
        int hash = this.json.toString().hashCode();
        return mark.intern() + hash + "";
    }
}
