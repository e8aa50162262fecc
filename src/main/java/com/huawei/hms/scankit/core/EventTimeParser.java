/*
 * Fills an HmsScan.EventTime from a date string by trying four patterns in a fixed order, where
 * the first full match wins. Groups 1 to 3 always give year, month and day. The first two forms
 * also give hours, minutes and seconds from groups 4 to 6, only the first sets isUTCTime, and the
 * first three record the input as originalValue. If nothing matches, eventtime is left untouched.
 */
package com.huawei.hms.scankit.core;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.ml.scan.HmsScan;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class EventTimeParser {
    private static final Pattern isoPattern = Pattern.compile(StringDecoder.decodeString("").intern());
    private static final Pattern slashPattern = Pattern.compile(StringDecoder.decodeString("").intern());
    private static final Pattern dotPattern = Pattern.compile(StringDecoder.decodeString("").intern());
    private static final Pattern compactPattern = Pattern.compile(StringDecoder.decodeString("").intern());

    /**
     * Writes the parsed numbers as they are, with no range check on month or day.
     */
    private static void setDate(HmsScan.EventTime time, int year, int month, int day) {
        time.year = year;
        time.month = month;
        time.day = day;
    }

    static void parseEventTime(String content, HmsScan.EventTime eventtime) {
        Matcher isoMatcher = isoPattern.matcher(content);
        Matcher slashMatcher = slashPattern.matcher(content);
        Matcher dotMatcher = dotPattern.matcher(content);
        Matcher compactMatcher = compactPattern.matcher(content);

        // A NullPointerException here, such as from a null eventtime, is only logged; fields
        // already written stay set, and other exceptions from Integer.parseInt reach the caller.
        try {
            if (isoMatcher.matches()) {
                setDate(eventtime, Integer.parseInt(isoMatcher.group(1)), Integer.parseInt(isoMatcher.group(2)), Integer.parseInt(isoMatcher.group(3)));
                setTime(eventtime, Integer.parseInt(isoMatcher.group(4)), Integer.parseInt(isoMatcher.group(5)), Integer.parseInt(isoMatcher.group(6)));
                eventtime.isUTCTime = true;
                eventtime.originalValue = content;
            } else if (slashMatcher.matches()) {
                setDate(eventtime, Integer.parseInt(slashMatcher.group(1)), Integer.parseInt(slashMatcher.group(2)), Integer.parseInt(slashMatcher.group(3)));
                setTime(eventtime, Integer.parseInt(slashMatcher.group(4)), Integer.parseInt(slashMatcher.group(5)), Integer.parseInt(slashMatcher.group(6)));
                eventtime.originalValue = content;
            } else if (dotMatcher.matches()) {
                setDate(eventtime, Integer.parseInt(dotMatcher.group(1)), Integer.parseInt(dotMatcher.group(2)), Integer.parseInt(dotMatcher.group(3)));
                eventtime.originalValue = content;
            } else if (compactMatcher.matches()) {
                setDate(eventtime, Integer.parseInt(compactMatcher.group(1)), Integer.parseInt(compactMatcher.group(2)), Integer.parseInt(compactMatcher.group(3)));
            }
        } catch (NullPointerException e) {
            Logger2.log(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Writes hour, minute and second directly; only the first two patterns call this.
     */
    private static void setTime(HmsScan.EventTime time, int hour, int minute, int second) {
        time.hours = hour;
        time.minutes = minute;
        time.seconds = second;
    }
}
