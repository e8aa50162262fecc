/*
 * Reports scan events and results for one tag. The constructor creates a NodeLinks store for the
 * tag and registers it with CacheRegistry, and setPrimary and setFallback fill its first and
 * second slots. sendResult forwards to EventReportAdapter only when LengthValidator.checkText
 * returns false for the result and isSourceReady accepts the type. sendEvent forwards without
 * either check.
 */
package com.huawei.hms.scankit.core;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import java.util.LinkedHashMap;

public class EventTracker {
    public NodeLinks store;
    public String tag;

    public EventTracker(String tag) {
        this.tag = tag;
        this.store = new NodeLinks(tag);
        CacheRegistry.getInstance().register(this.tag, this.store);
    }

    /**
     * Maps a report type to a store slot: 1 to the first entry set by setPrimary, 0 to the second
     * entry set by setFallback, 2 to the fourth and 3 to the third; any other type gives null.
     */
    private CacheEntry pickSource(int type) {
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type != 3) {
                        return null;
                    }
                    return this.store.getThird();
                }
                return this.store.getFourth();
            }
            return this.store.getFirst();
        }
        return this.store.getSecond();
    }

    /**
     * Type 2 is ready only when the tag equals a fixed string, and no slot is read for it; other
     * types need a slot holding a non-empty value. A type that is not ready logs a warning and
     * returns false; for types other than 2 the message ends with the type number.
     */
    private boolean isSourceReady(int type) {
        String format = StringDecoder.decodeString("").intern();
        String message;
        if (type == 2) {
            String tag = this.tag;
            if (!StringDecoder.decodeString("").intern().equals(tag)) {
                message = StringDecoder.decodeString("").intern();
            } else {
                return true;
            }
        } else {
            CacheEntry source = pickSource(type);
            if (source != null && !TextUtils.isEmpty(source.getValue())) {
                return true;
            }
            message = StringDecoder.decodeString("").intern() + type;
        }
        Logger2.logWarn(format, message);
        return false;
    }

    public void sendEvent(int type) {
        Logger2.logFormat(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), new Object[]{this.tag, Integer.valueOf(type)});
        EventReportAdapter.getInstance().reportEvent(this.tag, type);
    }

    public void sendResult(int type, String result, LinkedHashMap<String, String> params) {
        String format = StringDecoder.decodeString("").intern();
        Logger2.logFormat(format, StringDecoder.decodeString("").intern(), new Object[]{this.tag, Integer.valueOf(type)});
        if (!LengthValidator.checkText(result) && isSourceReady(type)) {
            // Invalid params do not block the report: they are replaced with null and the result
            // is still sent.
            if (!LengthValidator.checkParams(params)) {
                Logger2.logWarn(format, MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(this.tag).append(StringDecoder.decodeString("").intern()).append(type).toString());
                params = null;
            }
            EventReportAdapter.getInstance().reportEvent(this.tag, type, result, params);
            return;
        }
        // Reached when checkText returns true for the result or the source is not ready; nothing
        // is reported.
        Logger2.logWarn(format, MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(this.tag).append(StringDecoder.decodeString("").intern()).append(type).toString());
    }

    public void setPrimary(CacheEntry cacheEntry) {
        String format = StringDecoder.decodeString("").intern();
        Logger2.logInfo(format, MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(this.tag).toString());
        // A null entry still clears the slot, after a warning is logged.
        if (cacheEntry == null) {
            Logger2.logWarn(format, StringDecoder.decodeString("").intern());
            this.store.setFirst((CacheEntry) null);
            return;
        }
        this.store.setFirst(cacheEntry);
    }

    public void setFallback(CacheEntry cacheEntry) {
        String format = StringDecoder.decodeString("").intern();
        Logger2.logInfo(format, MessageBuilder.newBuilder(StringDecoder.decodeString("").intern()).append(this.tag).toString());
        if (cacheEntry == null) {
            this.store.setSecond((CacheEntry) null);
            Logger2.logWarn(format, StringDecoder.decodeString("").intern());
            return;
        }
        this.store.setSecond(cacheEntry);
    }
}
