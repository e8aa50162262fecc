/*
 * Sends a list of J events on to O, either whole or split by event type. a() splits only when c
 * equals one particular mode: it sorts each event by J.b() into a default list and three typed
 * lists, then sends each list with its type as the category; in any other mode the whole list goes
 * out with the stored c and b. The private a(List, String, String) cuts a list into chunks of up
 * to 500, keeps the events whose c() time is still within the retention window, and gives each
 * non-empty chunk to a new O with its own tracing id.
 */
package com.huawei.hms.scankit.p;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.scankit.core.ScanChecks;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

public class N {
    public String b;
    public String c;
    public String d;
    public List<J> a;

    public N(List<J> events, String category, String mode, String appId) {
        this.a = events;
        this.b = category;
        this.c = mode;
        this.d = appId;
    }

    // Sends the events in batches of 500, leaving out the ones that are too old.
    private void a(List<J> results, String category, String mode) {
        String tracingId;
        if (results.isEmpty())
            return;
        // Worked example: 1200 events give 1 + 1200/500 = 3 batches, covering [0,500), [500,1000)
        // and [1000,1200).
        int batchCount = 1 + results.size() / 500;
        for (int i = 0; i < batchCount; i++) {
            int batchFrom = i * 500;
            int batchTo = Math.min(results.size(), batchFrom + 500);
            // subList is a view backed by results, so results must not change while the batch is
            // read.
            List<J> batchData = results.subList(batchFrom, batchTo);
            tracingId = UUID.randomUUID().toString().replace(StringDecoder.decodeString("").intern(), "");
            long currentTimeMillis = System.currentTimeMillis();
            // the class c is shadowed by the field c here
            long daysToMills = com.huawei.hms.scankit.p.c.m(mode, category) * 86400000L;
            List<J> freshEvents = new ArrayList<>();
            for (J event : batchData) {
                if (!ScanChecks.isTimestampStale(event.c(), currentTimeMillis, daysToMills)) {
                    freshEvents.add(event);
                }
            }
            if (freshEvents.size() > 0) {
                new O(mode, category, this.d, freshEvents, tracingId).a();
            } else {
                // When every event in the batch is stale, nothing is sent and only T.c is called.
                T.c(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        }
    }

    public void a() {
        String mode = this.c;
        String splitMode = StringDecoder.decodeString("").intern();
        if (splitMode.equals(mode)) {
            List<J> firstTypeEvents = new ArrayList<>();
            List<J> secondTypeEvents = new ArrayList<>();
            List<J> thirdTypeEvents = new ArrayList<>();
            List<J> defaultTypeEvents = new ArrayList<>();
            Iterator<J> iterator = this.a.iterator();
            String thirdType;
            String secondType;
            String firstType;
            String defaultType;
            // The four type names are set before the hasNext check so they still hold their values
            // after the break, where they are passed on as categories.
            while (true) {
                boolean hasNext = iterator.hasNext();
                thirdType = StringDecoder.decodeString("").intern();
                secondType = StringDecoder.decodeString("").intern();
                firstType = StringDecoder.decodeString("").intern();
                defaultType = StringDecoder.decodeString("").intern();
                if (!hasNext) {
                    break;
                }
                J event = iterator.next();
                String scanType = event.b();
                if (!TextUtils.isEmpty(scanType) && !defaultType.equals(scanType)) {
                    if (firstType.equals(scanType)) {
                        firstTypeEvents.add(event);
                        continue;
                    }
                    if (secondType.equals(scanType)) {
                        secondTypeEvents.add(event);
                        continue;
                    }
                    if (thirdType.equals(scanType)) {
                        thirdTypeEvents.add(event);
                    }
                    // A non-empty type that matches none of the three goes into no list and is
                    // never sent.
                    continue;
                }
                // events without a type go together with the default type
                defaultTypeEvents.add(event);
            }
            // An empty list returns at once in a(List, String, String), so no O is built for it.
            a(defaultTypeEvents, defaultType, splitMode);
            a(firstTypeEvents, firstType, splitMode);
            a(secondTypeEvents, secondType, splitMode);
            a(thirdTypeEvents, thirdType, splitMode);
            return;
        }
        a(this.a, this.c, this.b);
    }
}
