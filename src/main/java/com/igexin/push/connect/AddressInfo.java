/*
 * Holds one server host name with its last probed IP, latency and probe time, and decides whether
 * a connection should use that IP or fall back to the host name. A probe result enters through
 * update, and acquireAddress hands out the IP while it is fresh and unused. isAvailable reports
 * whether a fallback has happened since the last check. The public mutators and readers are
 * synchronized on the instance; toJson reads the fields without that lock.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public final class AddressInfo {
    /** The cached probe result is too old to rank by. */
    public boolean expired;
    private static final String EMPTY = "";
    String ip;
    /**
     * Integer.MAX_VALUE here marks an unknown latency; reset restores it and toJson leaves it out.
     */
    long latency = 2147483647L;
    private String address;
    /**
     * Counts fallbacks to the host name made with counting on. update, clearCounters and
     * isAvailable set it back to zero.
     */
    private int failCount;
    private int useCount;
    /**
     * -1 means no probe time is recorded, and toJson then omits it.
     */
    long timestamp = -1L;
    private final int version;
    /**
     * True while callers are given the host name rather than the probed IP.
     */
    boolean usingDefault = true;
    int port;

    public AddressInfo() {
        this.version = 1;
    }

    public AddressInfo(String address, int port) {
        this.version = 1;
        this.address = address;
        this.port = port;
    }

    private void setPort(int port) {
        this.port = port;
    }

    private void setLatency(long latency) {
        this.latency = latency;
    }

    private void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    private void setIp(String ip) {
        this.ip = ip;
    }

    private void setUsingDefault(boolean usingDefault) {
        this.usingDefault = usingDefault;
    }

    private String getIp() {
        return this.ip;
    }

    private int getPort() {
        return this.port;
    }

    private void clearState() {
        this.ip = null;
        this.useCount = 0;
        this.usingDefault = true;
    }

    private boolean isValid() {
        // An IP is usable only if it is set, was probed no more than ConnectConfig.addressTtl ms
        // ago, and has not yet been handed out with counting on. A single counted use makes it
        // invalid.
        return this.ip != null && System.currentTimeMillis() - this.timestamp <= ConnectConfig.addressTtl && this.useCount <= 0;
    }

    public final synchronized String getAddress() {
        return this.address;
    }

    /**
     * Example: after update(ip, 40, now), acquireAddress(true) returns ip and sets useCount to 1.
     * The next acquireAddress(true) finds it invalid, clears ip, raises failCount to 1 and returns
     * the host name. With count false, the IP can be returned any number of times until it
     * expires.
     */
    public final synchronized String acquireAddress(boolean count) {
        String result;
        if (isValid()) {
            if (count) {
                this.useCount++;
            }
            this.usingDefault = false;
            result = this.ip;
        } else {
            // Falling back drops the IP, so it stays unusable until the next update even if the
            // TTL has not yet passed.
            this.ip = null;
            this.useCount = 0;
            this.usingDefault = true;
            DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(this.address).toString());
            if (count) {
                this.failCount++;
            }
            result = this.address;
        }
        return result;
    }

    public final synchronized void setAddress(String address) {
        this.address = address;
    }

    /**
     * A fresh probe result resets both counters, which makes the IP usable again.
     */
    public final synchronized void update(String ip, long latency, long timestamp) {
        this.ip = ip;
        this.latency = latency;
        this.timestamp = timestamp;
        this.useCount = 0;
        this.failCount = 0;
        this.usingDefault = false;
    }

    /**
     * Keeps failCount, so isAvailable still reports a pending fallback after a reset.
     */
    public final synchronized void reset() {
        this.ip = null;
        this.latency = 2147483647L;
        this.timestamp = -1L;
        this.usingDefault = true;
        this.useCount = 0;
    }

    public final synchronized long getLatency() {
        return this.latency;
    }

    /**
     * Returns false once per run of fallbacks, because it zeroes failCount when it reports; a
     * second call with no new fallback returns true. A valid IP always yields true.
     */
    public final synchronized boolean isAvailable() {
        boolean available = true;
        synchronized (this) {
            if (!isValid()) {
                if (this.failCount > 0) {
                    this.failCount = 0;
                    available = false;
                }
            }
        }
        return available;
    }

    public final synchronized void clearCounters() {
        this.useCount = 0;
        this.failCount = 0;
    }

    public final JSONObject toJson() {
        JSONObject jSONObject = null;
        // Returns null unless both host name and IP are set, and also if building the object
        // throws JSONException.
        if (!(this.address == null || this.ip == null)) {
            try {
                JSONObject object = new JSONObject();
                object.put(StringDecoder.decodeString("").intern(), this.address);
                object.put(StringDecoder.decodeString("").intern(), this.ip);
                if (this.latency != 2147483647L) {
                    object.put(StringDecoder.decodeString("").intern(), this.latency);
                }
                object.put(StringDecoder.decodeString("").intern(), this.port);
                if (this.timestamp != -1L) {
                    object.put(StringDecoder.decodeString("").intern(), this.timestamp);
                }
                object.put(StringDecoder.decodeString("").intern(), this.usingDefault);
                object.put(StringDecoder.decodeString("").intern(), this.version);
                jSONObject = object;
            } catch (JSONException e) {
            }
        }
        return jSONObject;
    }
}
