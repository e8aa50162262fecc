/*
 * Collects one event per scan and reports aggregated statistics through BufferedReportManager. A
 * caller gets an Event from newEvent when a scan starts, then passes it with the results to
 * report, which stamps the end time, whether there was a result and the type keys, then queues the
 * event in the Batcher. Queuing an event while no flush is scheduled starts a one-second timer.
 * The flush swaps the pending and flushing lists under the batcher lock, then, outside the lock,
 * builds one summary per event id from status counts, code buckets, durations and the collector's
 * infoMap. Outside dev mode, events share a cached date and UUID that newEvent renews only when
 * more than 1.5 seconds have passed since lastTime, which report also advances, so events close
 * together share an id and one summary.
 */
package com.huawei.hms.scankit.core;

import android.os.Bundle;
import android.util.SparseArray;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.feature.DynamicModuleInitializer;
import com.huawei.hms.ml.scan.HmsScan;
import com.huawei.hms.ml.scan.HmsScanBase;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.Timer;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Collects scan events and reports them in batches.
 */
public final class ScanEventBatcher extends AppInfoCollector {
    // Batch reporting class
    class Batcher {
        String tag = Batcher.class.getSimpleName();

        /**
         * Events queued since the last flush; flush swaps this reference with flushing, so both
         * fields point to different lists over time.
         */
        private List<Event> pending;

        /**
         * The list sendBatch reads; after the next swap it becomes pending and is cleared.
         */
        private List<Event> flushing;

        /**
         * One Timer serves the batcher for its whole life; enqueue schedules each FlushTask on it.
         */
        private Timer timer;

        /**
         * True means no flush is pending: enqueue schedules a FlushTask only while this is true,
         * and sets it to false in the same step.
         */
        volatile boolean running;

        // Counts events per status value
        class Summary {
            /**
             * Maps each status value to its count; SparseArray keeps keys in ascending order, so
             * build lists statuses in that order.
             */
            private SparseArray<AtomicInteger> counts;

            private StringBuilder sb;

            // Constructor
            private Summary() {
                sb = new StringBuilder(60);

                counts = new StatusCountArray(this);
            }

            // Counter
            private void count(int value) {
                // A new StatusCount starts at 1, so the first occurrence is counted by creating it
                // and later ones by addAndGet; statuses 0, 0, 3 give {0: 2, 3: 1}.
                if (counts.get(value) == null) {
                    counts.put(value, new StatusCount(this));
                } else {
                    counts.get(value).addAndGet(1);
                }
            }

            // Builds the status summary string
            private String build() {
                // The buffer is reused, so it is emptied first or a second build would append to
                // the first.
                sb.delete(0, sb.length());

                sb.append(StringDecoder.decodeString("").intern());

                // Each entry is written as the status, a separator, its count, then a trailing
                // separator.
                for (int i = 0; i < counts.size(); i++) {
                    sb.append(counts.keyAt(i));
                    sb.append(StringDecoder.decodeString("").intern());
                    sb.append(counts.valueAt(i));
                    sb.append(StringDecoder.decodeString("").intern());
                }

                // Overwrites the final character, which the loop wrote as the separator after the
                // last entry, with a closing string.
                sb.replace(sb.length() - 1, sb.length(), StringDecoder.decodeString("").intern());

                return sb.toString();
            }
        }

        /**
         * Bucketed counts of event codes
         */
        private class Counts {
            // Seven buckets
            private AtomicInteger[] counters;

            /**
             * One label per bucket, in the same order as bounds and counters.
             */
            private String[] names;

            private StringBuilder sb;

            /**
             * Inclusive upper bounds of the seven buckets; the last is Long.MAX_VALUE, so every
             * int value lands in a bucket.
             */
            private long[] bounds = {10, 50, 100, 200, 500, 1000, Long.MAX_VALUE};
            // Constructor
            private Counts() {
                sb = new StringBuilder(100);

                final int KEY_LENGTH = 7;
                counters = new AtomicInteger[KEY_LENGTH];

                counters[0] = new AtomicInteger();
                counters[1] = new AtomicInteger();
                counters[2] = new AtomicInteger();
                counters[3] = new AtomicInteger();
                counters[4] = new AtomicInteger();
                counters[5] = new AtomicInteger();
                counters[6] = new AtomicInteger();

                names = new String[]{
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern(),
                        StringDecoder.decodeString("").intern()};
            }

            // Counts the value into the first bucket whose bound it does not exceed
            private void record(int value) {
                // Stops at the first bound at or above the value: 75 exceeds 10 and 50 but not
                // 100, so bucket 2 is counted; 10 itself goes to bucket 0, as does any negative
                // value.
                for (int i = 0; i < counters.length; i++) {
                    if (value <= bounds[i]) {
                        counters[i].addAndGet(1);
                        return;
                    }
                }
            }

            // Convert to string
            private String build() {
                sb.delete(0, sb.length());

                sb.append(StringDecoder.decodeString("").intern());
                for (int i = 0; i < counters.length; i++) {
                    // Every bucket is written, including empty ones, as its label, its count and a
                    // separator.
                    sb.append(names[i]).append(counters[i]).append(StringDecoder.decodeString("").intern());
                }
                // The separator after the seventh bucket is overwritten by a closing string.
                sb.replace(sb.length() - 1, sb.length(), StringDecoder.decodeString("").intern());

                return sb.toString();
            }
        }

        // Constructor
        private Batcher() {
            super();
            // Starts with no flush pending and two empty lists, each with room for ten events.
            this.timer = new Timer();
            this.running = true;
            this.pending = new ArrayList<Event>(10);
            this.flushing = new ArrayList<Event>(10);
        }

        // Called by the timer task
        final void flush() {
            // The size is read before locking, so an empty queue returns without taking the lock.
            if (pending.size() > 0) {
                synchronized (this) {
                    // Swapping instead of copying lets enqueue keep adding to a fresh list while
                    // sendBatch reads flushing outside the lock; the clear empties the previous
                    // batch's list, which has just become pending.
                    List temp = pending;
                    pending = flushing;
                    flushing = temp;
                    pending.clear();
                }

                /*
                 * Perform follow-up operations while allowing other threads to add events
                 */

                // Merge and send
                sendBatch(flushing);
            }
        }

        /**
         * Queues an event and schedules a flush if none is scheduled.
         */
        private void enqueue(Event e) {
            // Once more than 100 events are pending, further events are dropped; this check runs
            // before the lock is taken.
            final int WARN_SIZE = 100;
            if (pending.size() > WARN_SIZE) {
                return;
            }

            // Adding and scheduling under the same lock as flush's swap means an event is never
            // added to a list while the lists are being swapped.
            synchronized (this) {
                pending.add(e);
                if (running) {
                    running = false;
                    // The flush runs about one second after the first event of a batch, so events
                    // queued within that second are reported together.
                    timer.schedule(new FlushTask(this), 1000L);
                }
            }
        }

        /**
         * Builds one summary per event id and reports it together with the public data.
         *
         * @param pendingEvents events to summarize
         */
        private void sendBatch(List<Event> pendingEvents) {
            // Distinct ids are gathered first; each id then takes a full pass over the list, so
            // the work grows as ids times events.
            Set<String> idSet = new HashSet<>();
            for (Event e : pendingEvents) {
                idSet.add(e.id);
            }

            for (String id : idSet) {

                Summary summary = new Summary();

                Counts horiMS = new Counts();

                // Every id comes from the list, so at least one event matches and flag, name, type
                // and action end up holding the values of the last matching event in list order.
                Boolean flag = null;

                // The extreme start values let the first matching event set both the minimum and
                // the maximum.
                long minDuration = Long.MAX_VALUE;

                long maxDuration = Long.MIN_VALUE;

                String name = "";

                String type = "";

                String action = "";

                long total = 0;

                long successful = 0;

                long timeOfSum = 0;

                long hasResult = 0;

                for (Event e : pendingEvents) {
                    if (!Objects.equals(id, e.id)) {
                        continue;
                    }

                    name = e.name;
                    type = e.type;
                    action = e.action;
                    flag = e.flag;
                    // A duration is endTime minus startTime in milliseconds, as stamped by
                    // newEvent and report.
                    timeOfSum += e.endTime - e.startTime;

                    summary.count(e.status);
                    horiMS.record(e.code);

                    total++;

                    if (e.hasResult) {
                        hasResult++;
                    }

                    // Any non-zero status counts as successful, whatever its value.
                    if (e.status != 0) {
                        successful++;
                    }

                    if (e.endTime - e.startTime < minDuration) {
                        minDuration = e.endTime - e.startTime;
                    }

                    if (e.endTime - e.startTime > maxDuration) {
                        maxDuration = e.endTime - e.startTime;
                    }
                }

                // A LinkedHashMap keeps insertion order: the collector's infoMap entries come
                // first, then the batch fields under fixed keys.
                LinkedHashMap<String, String> values = new LinkedHashMap<>();

                values.putAll(infoMap);

                String dimension = summary.build();
                values.put(StringDecoder.decodeString("").intern(), dimension);

                dimension = horiMS.build();
                values.put(StringDecoder.decodeString("").intern(), dimension);

                values.put(StringDecoder.decodeString("").intern(), name);

                values.put(StringDecoder.decodeString("").intern(), id);

                // Integer average of the durations: 100, 200 and 400 ms give 700 / 3 = 233.
                if (total != 0) {
                    timeOfSum = timeOfSum / total;
                }
                values.put(StringDecoder.decodeString("").intern(), String.valueOf(timeOfSum));

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(total));

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(successful));

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(hasResult));

                values.put(StringDecoder.decodeString("").intern(), type);

                values.put(StringDecoder.decodeString("").intern(), action);

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(minDuration));

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(maxDuration));

                values.put(StringDecoder.decodeString("").intern(), String.valueOf(flag));

                // Each id produces its own report call, all under the same event key.
                BufferedReportManager.getInstance().report(StringDecoder.decodeString("").intern(), values);
            }
        }
    }

    /**
     * One scan's record: start time, name and id come from newEvent, flag and code from its
     * caller, and end time, type, action and result presence are added by report.
     */
    public static class Event {
        private long startTime;

        private long endTime;

        /**
         * Counted into a Counts bucket by sendBatch.
         */
        private int code;

        private boolean flag;

        private boolean hasResult;

        private int status;

        private String name;

        // Scan result type and form
        private String type;

        private String action;

        /**
         * Events that share an id are merged into one summary.
         */
        private String id;

        /**
         * Construction
         *
         * @param startTime time the event was created
         * @param name      event name
         * @param id        event id
         * @param flag      flag passed by the caller
         * @param code      code counted into buckets
         * @param status    status, non-zero counts as successful
         */
        private Event(long startTime, String name, String id, boolean flag, int code, int status) {
            this.startTime = startTime;
            this.name = name;
            this.id = id;
            this.flag = flag;
            this.code = code;
            // newEvent always passes 0, so status stays 0 unless setStatus changes it.
            this.status = status;
        }

        // The following are a set of chain set methods

        private Event setEndTime(long endTime) {
            this.endTime = endTime;
            return this;
        }

        private Event setType(String type) {
            this.type = type;
            return this;
        }

        private Event setHasResult(boolean hasResult) {
            this.hasResult = hasResult;
            return this;
        }

        private Event setAction(String action) {
            this.action = action;
            return this;
        }

        /**
         * The only public setter; report sets the other fields.
         */
        public Event setStatus(int status) {
            this.status = status;
            return this;
        }
    }

    private Batcher batcher;

    /**
     * Date string and UUID shared by non-dev events created within 1.5 seconds of lastTime.
     */
    private volatile String cachedDate;

    private volatile String cachedUuid;

    /**
     * The time of newEvent's last renewal, or the end time of the last event queued by report,
     * whichever was written last.
     */
    private volatile long lastTime;

    /**
     * Set by the constructor when app equals a fixed value; in that mode every event gets its own
     * date stamp and UUID.
     */
    private boolean devMode = false;

    // Constructor
    public ScanEventBatcher(Bundle opt, String app) {
        super(opt, DynamicModuleInitializer.getContext());

        batcher = new Batcher();

        // Storing app in infoMap puts it into every summary built later.
        infoMap.put(StringDecoder.decodeString("").intern(), app);
        if (StringDecoder.decodeString("").intern().equals(app)) {
            devMode = true;
        }
    }

    /**
     * Creates an event stamped with the current time.
     */
    public Event newEvent(boolean flag, int code) {
        // One timestamp serves as the event start and as the time for the renewal check.
        long startTime = System.currentTimeMillis();
        Event devEvent = null;

        try {
            String name = StringDecoder.decodeString("").intern();
            if (devMode) {
                // a fresh stamp for each event; the finally block returns it
                devEvent = new Event(startTime, new DevModeDateFormat(this, name).format(startTime), UUID.randomUUID().toString(), flag, code, 0);

            } else {
                // Stamps and ids are reused for up to 1.5 seconds: with lastTime at 10000 ms, an
                // event at 11200 reuses them and one at 11600 renews them.
                if (startTime - lastTime > 1500) {
                    // Millisecond time

                    String cachedDate = new ZonedDateFormat(this, name).format(startTime);

                    String cachedUuid = UUID.randomUUID().toString();

                    // Reads the volatile lastTime again after formatting, which takes time, before
                    // publishing the new date, UUID and time.
                    if (startTime - lastTime > 1500) {
                        this.cachedDate = cachedDate;
                        this.cachedUuid = cachedUuid;
                        this.lastTime = startTime;
                    }
                }
            }
        } catch (Exception e) {
            // A failure is only logged; the event is still built in finally from whatever cached
            // values exist.
            Logger2.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } finally {
            // Returning from finally means newEvent always yields an Event and discards any
            // exception from the try block; before the first renewal the cached date and UUID are
            // null.
            return devEvent != null ? devEvent : new Event(startTime, cachedDate, cachedUuid, flag, code, 0);
        }
    }

    /**
     * Overwrites one fixed key in infoMap, so summaries built afterwards carry the new value.
     */
    public void setInfo(String key) {
        infoMap.put(StringDecoder.decodeString("").intern(), key);
    }

    public void report(HmsScan[] results, Event event) {

        String s = StringDecoder.decodeString("").intern();
        try {
            // These defaults stay in place when there are no results.
            String primary = AppInfoCollector.defaultPrimary;

            String secondary = AppInfoCollector.defaultSecondary;
            // Nothing is recorded unless enabled
            if (!isDevelopmentEnabled()) {
                // While disabled, the event is neither stamped nor queued, and lastTime is left
                // unchanged.
                return;
            }

            boolean hasResult = false;
            if (results != null && results.length > 0) {
                hasResult = true;

                // With several results the loop overwrites primary and secondary each time, so
                // only the last result's keys are kept.
                for (HmsScanBase base : results) {
                    primary = getPrimaryKey(base.scanType);
                    secondary = getSecondaryKey(base.scanTypeForm);
                }
            }

            // The end time is stamped here, so the event's duration runs from newEvent to this
            // call.
            event.setEndTime(System.currentTimeMillis()).setHasResult(hasResult).setType(primary).setAction(secondary);

            batcher.enqueue(event);

            // Update timestamp
            lastTime = event.endTime;
        } catch (NullPointerException e) {
            // A null event, or a null entry in results, ends here: the event is not queued and
            // lastTime is not updated.
            Logger2.w(s, StringDecoder.decodeString("").intern());
        }  catch (Exception e) {
            Logger2.w(s, StringDecoder.decodeString("").intern());
        }
    }
}
