/*
 * Keeps one session id, which recordAccess creates on the first call and then extends or replaces
 * on each later call. A replacement happens when newSessionPending was set, when at least
 * sessionTimeoutMs has passed since the previous access, or when the previous access fell on
 * another calendar day. Otherwise only the timestamp moves forward. Before the first access,
 * getSessionId returns an empty string and isNewSession returns false, both with a warning.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import java.util.Calendar;
import java.util.UUID;

public class SessionTracker {
    /**
     * 1,800,000 ms is 30 minutes between accesses.
     */
    public long sessionTimeoutMs = 1800000L;
    public long refreshIntervalMs = 30000L;
    /**
     * Volatile so that a request set from another thread is seen on the next access. The flag is
     * cleared when it is consumed or when the first session is created.
     */
    public volatile boolean newSessionPending = false;
    public volatile long lastAccess = 0;
    public Session session = null;

    private class Session {
        public boolean fresh;
        public String sessionId;
        public long timestamp;

        public Session(long timestamp2) {
            this.sessionId = UUID.randomUUID().toString().replace(StringDecoder.decodeString("").intern(), "");
            // The id is a UUID with one character sequence removed, followed by a separator and
            // the creation time in milliseconds.
            this.sessionId += StringDecoder.decodeString("").intern() + timestamp2;
            this.timestamp = timestamp2;
            this.fresh = true;
            SessionTracker.this.newSessionPending = false;
        }

        private boolean isDifferentDay(long lastTime, long currentTime) {
            Calendar lastDay = Calendar.getInstance();
            lastDay.setTimeInMillis(lastTime);
            Calendar currentDay = Calendar.getInstance();
            currentDay.setTimeInMillis(currentTime);
            // Calendar field 1 is YEAR and 6 is DAY_OF_YEAR, so two times differ when either the
            // year or the day of the year differs. Both are judged in the default time zone.
            return lastDay.get(1) != currentDay.get(1) || lastDay.get(6) != currentDay.get(6);
        }

        private boolean isExpired(long lastTime, long currentTime) {
            // The gap is measured from the last access, not from session start, because each
            // access that keeps the session moves the timestamp forward.
            return currentTime - lastTime >= SessionTracker.this.sessionTimeoutMs;
        }

        private void renewSession(long currentTime) {
            Logger2.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            this.sessionId = UUID.randomUUID().toString();
            this.sessionId = this.sessionId.replace(StringDecoder.decodeString("").intern(), "");
            this.sessionId += StringDecoder.decodeString("").intern() + currentTime;
            this.timestamp = currentTime;
            this.fresh = true;
        }

        public void onAccess(long currentTime) {
            if (SessionTracker.this.newSessionPending) {
                SessionTracker.this.newSessionPending = false;
                renewSession(currentTime);
            } else if (isExpired(this.timestamp, currentTime) || isDifferentDay(this.timestamp, currentTime)) {
                renewSession(currentTime);
            } else {
                this.timestamp = currentTime;
                this.fresh = false;
            }
        }
    }

    public String getSessionId() {
        if (this.session == null) {
            Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return "";
        }
        Session session2 = this.session;
        return session2.sessionId;
    }

    public void recordAccess(long currentTime) {
        Session session2 = this.session;
        if (session2 == null) {
            Logger2.info(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            this.session = new Session(currentTime);
            return;
        }
        session2.onAccess(currentTime);
    }

    public boolean isNewSession() {
        Session session2 = this.session;
        if (session2 != null) {
            return session2.fresh;
        }
        Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        return false;
    }
}
