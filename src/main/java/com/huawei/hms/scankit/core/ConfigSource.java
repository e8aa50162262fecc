/*
 * Picks a session identifier from up to three sources that subclasses supply, together with the
 * flag bits that enable each source and the decode step. resolve tries bit 4 with the primary
 * source, then bit 2 with the secondary, then bit 1 with the tertiary. The first enabled source
 * that is not empty is decoded and tagged RESULT, WARNING or ERROR, depending on which one it was.
 */
package com.huawei.hms.scankit.core;

import android.content.Context;
import android.text.TextUtils;

/**
 * Picks the session identifier from the sources its flags enable (4 cache, 2 sync, 1 prefs), first non-empty wins.
 */
public abstract class ConfigSource {
    public abstract String getPrimary();

    public abstract String decode(String raw);

    public abstract String getSecondary();

    public abstract String getTertiary();

    public abstract int getFlags();

    public Outcome resolve(Context context) {
        int flags = getFlags();
        // The getter is called once for the emptiness test and again for decode, so a subclass
        // must return the same value on both calls.
        if ((flags & 4) != 0 && !TextUtils.isEmpty(getPrimary())) {
            return new Outcome(ResultType.RESULT, decode(getPrimary()));
        }
        if ((flags & 2) != 0 && !TextUtils.isEmpty(getSecondary())) {
            return new Outcome(ResultType.WARNING, decode(getSecondary()));
        }
        if ((flags & 1) != 0 && !TextUtils.isEmpty(getTertiary())) {
            return new Outcome(ResultType.ERROR, decode(getTertiary()));
        }
        // If no source is both enabled and non-empty, the result is ERROR with an empty value;
        // decode is never called in that case.
        return new Outcome(ResultType.ERROR, "");
    }
}
