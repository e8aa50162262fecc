package com.huawei.hms.scankit.core;

import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public abstract class StringUtil2 {
    public static long formatAndParseTime(String patern, long timeStamp) {
        long v = 0L;
        try {
            SimpleDateFormat dateFormat = new SimpleDateFormat(patern, Locale.getDefault());
            String format = dateFormat.format(Long.valueOf(timeStamp));
            Date date = dateFormat.parse(format);
            v = date.getTime();
        } catch (ParseException e) {
            Logger2.error(StringDecoder._se_v1("").intern(), StringDecoder._se_v1("").intern());
        }
        return v;
    }

    public static Pair<String, String> splitToPair(String hostAndPort) {
        String host;
        String port;
        if (!StringDecoder._se_v1("").intern().equals(hostAndPort)) {
            String[] tmp = hostAndPort.split(StringDecoder._se_v1("").intern());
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
        switch (index) {
            case 0:
                return StringDecoder._se_v1("").intern();
            case 1:
                return StringDecoder._se_v1("").intern();
            case 2:
                return StringDecoder._se_v1("").intern();
            case 3:
                return StringDecoder._se_v1("").intern();
            default:
                return StringDecoder._se_v1("").intern();
        }
    }

    public static String joinIfNotDefault(String join, String now) {
        String result = join;
        if (!StringDecoder._se_v1("").intern().equals(result)) {
            result += StringDecoder._se_v1("").intern() + now;
        }
        return result;
    }

    public static String joinWithPrefix(String join, String prefix, String now) {
        String result2;
        if (StringDecoder._se_v1("").intern().equals(join)) {
            result2 = new StringBuilder().append(StringDecoder._se_v1("").intern()).append(now).toString();
        } else {
            result2 = new StringBuilder().append(join).append(StringDecoder._se_v1("").intern()).append(prefix).append(StringDecoder._se_v1("").intern()).append(now).toString();
        }
        return result2;
    }

    public static Set<String> expandVariants(Set<String> host) {
        if (host == null || host.size() == 0) {
            return new HashSet<String>();
        }
        Set<String> system = new HashSet<>();
        for (String item : host) {
            String passThrough = StringDecoder._se_v1("").intern();
            if (!passThrough.equals(item)) {
                String prefix = StringDecoder._se_v1("").intern();
                String s1 = item + prefix + StringDecoder._se_v1("").intern();
                String s2 = item + prefix + StringDecoder._se_v1("").intern();
                String s3 = item + prefix + StringDecoder._se_v1("").intern();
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
