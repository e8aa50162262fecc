/*
 * Static helpers used by the reporter. They cut a timestamp down to the precision of a date
 * pattern, split a host from its port, map a small index to a fixed label, join strings with fixed
 * separators, and expand a set of hosts into three suffixed variants of each.
 */
package com.huawei.hms.scankit.core;

import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class StringUtil {
    /**
     * Formats the time with the pattern and parses the text back, so fields the pattern lacks are
     * lost: with a pattern of year, month and day only, any time on a day gives local midnight of
     * that day. A parse failure is logged and gives 0.
     */
    public static long formatAndParseTime(String patern, long timeStamp) {
        long v = 0L;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(patern, Locale.getDefault());
            String format = dateFormat.format(Long.valueOf(timeStamp));
            Date date = dateFormat.parse(format);
            v = date.getTime();
        } catch (ParseException e) {
            Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
        return v;
    }

    public static Pair<String, String> splitToPair(String hostAndPort) {
        String host;
        String port;
        // Input equal to a fixed value comes back whole as the host, with an empty port.
        if (!StringDecoder.decodeString("").intern().equals(hostAndPort)) {
            String[] tmp = hostAndPort.split(StringDecoder.decodeString("").intern());
            // More than two parts means the host itself holds the separator, so only the last part
            // becomes the port: a split into a, b and 80 gives port 80, and the host is the input
            // without its final separator and port.
            if (tmp.length > 2) {
                port = tmp[tmp.length - 1];
                int len = port.length();
                host = hostAndPort.substring(0, hostAndPort.length() - len - 1);
            } else {
                host = tmp[0];
                port = tmp[1];
            }
        } else {
            host = hostAndPort;
            port = "";
        }
        return new Pair<String, String>(host, port);
    }

    public static String intToText(int index) {
        // 0 to 3 each have their own label; every other value, negatives included, gets the
        // default label.
        switch (index) {
            case 0:
                return StringDecoder.decodeString("").intern();
            case 1:
                return StringDecoder.decodeString("").intern();
            case 2:
                return StringDecoder.decodeString("").intern();
            case 3:
                return StringDecoder.decodeString("").intern();
            default:
                return StringDecoder.decodeString("").intern();
        }
    }

    public static String joinIfNotDefault(String join, String now) {
        String result = join;
        // A separator and now are appended only when join differs from a fixed default value;
        // otherwise join is returned as it is.
        if (!StringDecoder.decodeString("").intern().equals(result)) {
            result += StringDecoder.decodeString("").intern() + now;
        }
        return result;
    }

    public static String joinWithPrefix(String join, String prefix, String now) {
        String result2;
        // A join equal to a fixed value starts a new string from a constant and now; any other
        // join is followed by a separator, prefix, another separator and now.
        if (StringDecoder.decodeString("").intern().equals(join)) {
            result2 = new StringBuilder().append(StringDecoder.decodeString("").intern()).append(now).toString();
        } else {
            result2 = new StringBuilder().append(join).append(StringDecoder.decodeString("").intern()).append(prefix).append(StringDecoder.decodeString("").intern()).append(now).toString();
        }
        return result2;
    }

    public static Set<String> expandVariants(Set<String> host) {
        // Null or empty input gives a new empty set.
        if (host == null || host.size() == 0) {
            return new HashSet<String>();
        }
        Set<String> system = new HashSet<>();
        for (String item : host) {
            String passThrough = StringDecoder.decodeString("").intern();
            // Each item other than one pass-through value yields three strings, made of the item,
            // a shared infix and one of three suffixes; the pass-through value is added as it is.
            // The HashSet collapses duplicates and does not keep any order.
            if (!passThrough.equals(item)) {
                String prefix = StringDecoder.decodeString("").intern();
                String s1 = item + prefix + StringDecoder.decodeString("").intern();
                String s2 = item + prefix + StringDecoder.decodeString("").intern();
                String s3 = item + prefix + StringDecoder.decodeString("").intern();
                system.add(s1);
                system.add(s2);
                system.add(s3);
            } else {
                system.add(passThrough);
            }
        }
        return system;
    }
}
