/*
 * Static helpers that decide, from list strings held in PushConfig, whether this app's package, a
 * given package or the current process matches configured rules, and that collect running package
 * names. The rule checks split a PushConfig string on a separator and compare entries against
 * PushConfig.selfPackage, processName or a caller's package name. Package collection walks numeric
 * entries of a directory, reads each entry's process name from files, cuts it down and keeps only
 * installed non-system or updated-system apps. The private listing helper runs that scan only
 * below API level 28.
 */
package com.igexin.push.util;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.push.core.PushConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class AppPackageUtils {

    private static final String EMPTY = "";

    /**
     * Tries the first file for this pid. If that yields nothing, including when readFileLines
     * returns null and trim throws, it reads the second file, takes the second field after
     * splitting and removes two substrings. Returns null when both attempts fail.
     */
    private static String readProcessName(int pid) {
        String result = null;
        try {
            result = readFileLines(String.format(StringDecoder.decodeString("").intern(), Integer.valueOf(pid))).trim();
        } catch (Exception ignored) {
        }

        try {
            if (TextUtils.isEmpty(result)) {
                String line = readFileLines(String.format(StringDecoder.decodeString("").intern(), Integer.valueOf(pid)));
                String name = line.split(StringDecoder.decodeString("").intern())[1];
                result = name.replace(StringDecoder.decodeString("").intern(), "").replace(StringDecoder.decodeString("").intern(), "");
            }
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Reports whether a fixed class name can be loaded; any exception, including
     * ClassNotFoundException, gives false.
     */
    public static boolean classExists() {
        try {
            Class.forName(StringDecoder.decodeString("").intern());
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns true at the first rule whose first field equals selfPackage ignoring case and that
     * marks it off. A three-field rule applies whatever pkgName is; a four-field rule applies only
     * when its second field equals pkgName. Rules of any other length are skipped.
     */
    public static boolean isPackageDisabled(String pkgName) {
        if (TextUtils.isEmpty(PushConfig.disabledRules)) {
            DebugLog.log(StringDecoder.decodeString("").intern());
            return false;
        }
        String[] rules = PushConfig.disabledRules.split(StringDecoder.decodeString("").intern());
        // String.split drops trailing empty strings, so a rule string made only of separators
        // gives an empty array.
        if (rules.length == 0) {
            DebugLog.log(StringDecoder.decodeString("").intern());
            return false;
        }
        String selfPackage = PushConfig.selfPackage;
        if (TextUtils.isEmpty(selfPackage)) {
            return false;
        }
        DebugLog.log(StringDecoder.decodeString("").intern().concat(selfPackage));

        for (String rule : rules) {
            if (TextUtils.isEmpty(rule)) continue;
            String[] parts = rule.split(StringDecoder.decodeString("").intern());

            if (!selfPackage.equalsIgnoreCase(parts[0])) continue;

            if (parts.length == 3) {
                // Boolean.parseBoolean is true only for "true" ignoring case, so any other text in
                // this field counts as off. Example: fields [selfPackage, "no", x] return true.
                if (!Boolean.parseBoolean(parts[1])) {
                    return true;
                }
            } else if (parts.length == 4) {
                String target = parts[1];
                boolean disabled = Boolean.parseBoolean(parts[2]);
                if (pkgName.equals(target) && !disabled) {
                    return true;
                }
            }
        }
        return false;
    }

    public static boolean isInAllowedList(List<String> packages) {
        if (packages == null || packages.isEmpty() || TextUtils.isEmpty(PushConfig.whitelistPackages)) {
            return false;
        }
        // Matching is exact and case-sensitive; the first caller package found in the whitelist
        // ends the loop.
        List<String> whiteList = Arrays.asList(PushConfig.whitelistPackages.split(StringDecoder.decodeString("").intern()));
        for (String pkg : packages) {
            if (whiteList.contains(pkg)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isBlockedProcess() {
        try {
            for (String blocked : PushConfig.blockedProcessNames.split(StringDecoder.decodeString("").intern())) {
                // Case-insensitive substring match, so an empty entry matches every process name.
                // Any throwable, such as from a null field, makes the method return false.
                if (PushConfig.processName.toLowerCase().contains(blocked.toLowerCase())) {
                    return true;
                }
            }
        } catch (Throwable ignored) {
        }
        return false;
    }

    public static boolean isInWhitelist(String packageName) {
        if (TextUtils.isEmpty(packageName)) return false;
        if (TextUtils.isEmpty(PushConfig.whitelistPackages)) return false;
        String[] whitelist = PushConfig.whitelistPackages.split(StringDecoder.decodeString("").intern());
        for (String entry : whitelist) {
            if (packageName.equals(entry)) {
                return true;
            }
        }
        return false;
    }

    public static boolean hasInstalledPackage() {
        // Returns true at the first whitelisted package found installed, after logging it.
        if (!TextUtils.isEmpty(PushConfig.whitelistPackages)) {
            String[] list = PushConfig.whitelistPackages.split(StringDecoder.decodeString("").intern());
            for (String pkg : list) {
                if (isPackageInstalled(pkg)) {
                    DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(pkg).append(StringDecoder.decodeString("").intern()).toString());
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isPackageInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException for a package that is not installed; any
            // exception here counts as not installed.
            PushConfig.context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (Exception ignored) {
            return false;
        }
    }

    private static String parsePackageName(String rawLine) {
        Pattern pattern = Pattern.compile(StringDecoder.decodeString("").intern());
        Matcher matcher = pattern.matcher(rawLine);
        // Lines that fail the pattern or start with any of three excluded prefixes are rejected
        // before any package lookup.
        if (!(matcher.find()
                && !rawLine.startsWith(StringDecoder.decodeString("").intern())
                && !rawLine.startsWith(StringDecoder.decodeString("").intern())
                && !rawLine.startsWith(StringDecoder.decodeString("").intern()))) {
            return null;
        }
        String prefix = StringDecoder.decodeString("").intern();
        if (rawLine.contains(prefix)) {
            // Keeps only the text before the first occurrence of the separator for the lookup
            // below.
            rawLine = rawLine.split(prefix)[0];
        }
        try {
            PackageManager pm = PushConfig.context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(rawLine, 0);
            // Bit value 1 is ApplicationInfo.FLAG_SYSTEM and 128 is FLAG_UPDATED_SYSTEM_APP,
            // tested below.
            int flags = info.applicationInfo.flags;
            // skip system apps unless they were updated
            if ((flags & 1) != 0 && (flags & 128) == 0) {
                return null;
            }
            return rawLine;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static List<String> listPackageNames() {
        List<String> packageList = new ArrayList<>();
        // Keeps only directories whose names parse as integers of at least 2000; non-numeric names
        // throw and are rejected.
        File[] pidDirs = new File(StringDecoder.decodeString("").intern()).listFiles(new FileFilter() {
            @Override
            public final boolean accept(File file) {
                try {
                    int uid = Integer.parseInt(file.getName());
                    return file.isDirectory() && uid >= 2000;
                } catch (Exception e) {
                    return false;
                }
            }
        });
        for (File dir : pidDirs) {
            try {
                int pid = Integer.parseInt(dir.getName());
                String processName = readProcessName(pid);
                // Names that fail parsing become null and, like empty names, are skipped; contains
                // keeps the list free of duplicates in discovery order.
                if (!TextUtils.isEmpty(processName)) {
                    processName = parsePackageName(processName);
                }
                if (!TextUtils.isEmpty(processName) && !packageList.contains(processName)) {
                    packageList.add(processName);
                }
            } catch (Exception ignored) {
            }
        }
        return packageList;
    }

    private static String readFileLines(String filePath) {
        FileReader reader1 = null;
        BufferedReader reader2 = null;
        try {
            StringBuilder sb = new StringBuilder();
            reader1 = new FileReader(filePath);
            reader2 = new BufferedReader(reader1);
            String line;

            // Each line is followed by the separator, so the built text ends with one trailing
            // separator.
            while ((line = reader2.readLine()) != null) {
                sb.append(line).append(StringDecoder.decodeString("").intern());
            }

            // Drops the last two characters when the buffer is longer than two; shorter content is
            // returned as is. Any exception returns null, which callers must handle.
            if (sb.length() > 2) {
                return sb.substring(0, sb.length() - 2);
            }
            return sb.toString();
        } catch (Exception ignored) {
            if (reader1 != null) try { reader1.close(); } catch (Exception ignored2) {}
            if (reader2 != null) try { reader2.close(); } catch (Exception ignored2) {}
            return null;
        } finally {
            if (reader1 != null) try { reader1.close(); } catch (Exception ignored2) {}
            if (reader2 != null) try { reader2.close(); } catch (Exception ignored2) {}
        }
    }

    private static List<String> listRunningPackages() {
        // Below API level 28 the directory scan is used; at 28 and above an immutable empty list
        // is returned.
        if (Build.VERSION.SDK_INT < 28) {
            List<String> packages = listPackageNames();
            DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern()).append(Build.VERSION.SDK_INT).append(StringDecoder.decodeString("").intern()).append(packages.toString()).toString());
            return packages;
        }
        return Collections.emptyList();
    }
}
