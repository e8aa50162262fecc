/*
 * Holds one gateway set's AddressInfo list together with its connection bookkeeping. setXfrs
 * copies the list and sorts it by ascending latency, so entries.get(0) is the fastest gateway,
 * which SDKUrlConfig relies on. setEntries copies the list without sorting. Both setters, and
 * reset(), rewind index while holding lock, and readers also hold lock while reading entries.
 * setState keeps the pending flag true exactly while the state is TRYING.
 */
package com.igexin.push.connect;

import apkmanager.stringen.v1.StringDecoder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The gateways of one set, fastest first, and how connecting to them went. */
public class XfrStats implements XfrRecord {

    public static final String TAG = StringDecoder.decodeString("").intern();

    public enum State {
        AVAILABLE(0), TRYING(1), UNAVAILABLE(2);

        public final int value;

        State(int value) {
            this.value = value;
        }

        /**
         * Unknown values fall back to AVAILABLE, so fromValue(5) returns AVAILABLE.
         */
        public static State fromValue(int value) {
            for (State s : values()) {
                if (s.value == value) {
                    return s;
                }
            }
            return AVAILABLE;
        }
    }

    public final Object lock = new Object();
    public final AtomicBoolean pending = new AtomicBoolean();
    public final Comparator<AddressInfo> comparator = new Comparator<AddressInfo>() {
        @Override
        public int compare(AddressInfo a, AddressInfo b) {
            // Sorts by ascending latency, so 40 ms comes before 120 ms.
            return Long.compare(a.getLatency(), b.getLatency());
        }
    };
    public volatile State state = State.AVAILABLE;
    public int connectCount;
    public long lastConnectedTime;
    public long lastFailedTime;
    public int index;
    public List<AddressInfo> entries = new ArrayList<>();

    public void setXfrs(List<AddressInfo> xfrs) {
        synchronized (lock) {
            // The list is copied, so later changes to the caller's list do not disturb the sorted
            // entries.
            entries = new ArrayList<>(xfrs);
            Collections.sort(entries, comparator);
            index = 0;
        }
    }

    /** Sets the gateways; null clears them. */
    public void setEntries(List<AddressInfo> list) {
        synchronized (lock) {
            entries = list == null ? new ArrayList<AddressInfo>() : new ArrayList<>(list);
            index = 0;
        }
    }

    public void setState(State state) {
        this.state = state;
        pending.set(state == State.TRYING);
    }

    @Override
    public void reset() {
        synchronized (lock) {
            index = 0;
        }
    }
}
