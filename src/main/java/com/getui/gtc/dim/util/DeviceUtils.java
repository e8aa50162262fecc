/*
 * Static helpers for an Android process: permission checks, network and foreground queries,
 * reflective TelephonyManager calls, whole-file byte I/O, shell command output, ARP-table lookups
 * and a tagged byte serialization. serialize and deserialize form a pair. serialize prefixes one
 * tag byte: 1 for Parcel-marshalled data from parcelToBytes and 0 for Java serialization from
 * serializeToBytes. deserialize reads that byte to choose deserializeParcel or deserializeJava. A
 * list whose first element is Parcelable is wrapped in ParcelableList to travel as one Parcelable,
 * and it is unwrapped again on the way back. Most query methods catch Throwable, log it through
 * GtcLog and return a default instead of throwing.
 */
package com.getui.gtc.dim.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.GtcProvider;
import com.igexin.base.util.IOUtils;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceUtils {
    /**
     * Maps string prefixes to results, with several keys sharing one value so that groups of
     * prefixes resolve alike. It is filled once in the class initializer through an anonymous
     * HashMap subclass. HashMap iteration does not follow insertion order, so when two keys both
     * prefix one input, the entry resolvePrefix returns depends on hash order.
     */
    private static final Map<String, String> prefixMap = new HashMap<String, String>() {
        {
            String firstKey = StringDecoder.decodeString("").intern();
            String firstValue = StringDecoder.decodeString("").intern();
            put(firstKey, firstValue);
            put(StringDecoder.decodeString("").intern(), firstValue);
            put(StringDecoder.decodeString("").intern(), firstValue);
            put(StringDecoder.decodeString("").intern(), firstValue);
            String secondKey = StringDecoder.decodeString("").intern();
            String secondValue = StringDecoder.decodeString("").intern();
            put(secondKey, secondValue);
            put(StringDecoder.decodeString("").intern(), secondValue);
            put(StringDecoder.decodeString("").intern(), secondValue);
            String thirdKey = StringDecoder.decodeString("").intern();
            String thirdValue = StringDecoder.decodeString("").intern();
            put(thirdKey, thirdValue);
            put(StringDecoder.decodeString("").intern(), thirdValue);
            put(StringDecoder.decodeString("").intern(), thirdValue);
            put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        }
    };

    /**
     * Throws IllegalStateException naming the permission when this package does not hold it. The z
     * argument only decides the outcome when the PackageManager call itself throws; otherwise the
     * check result replaces it. Comparing with 0 matches PackageManager.PERMISSION_GRANTED.
     */
    public static void requirePermission(Context context, String str, boolean z) {
        try {
            z = context.getPackageManager().checkPermission(str, context.getPackageName()) == 0;
        } catch (Throwable th) {
            GtcLog.warn(th);
        }
        if (!z) {
            throw new IllegalStateException(new StringBuilder(StringDecoder.decodeString("").intern()).append(str).append(StringDecoder.decodeString("").intern()).toString());
        }
    }

    /**
     * Parcelable is tested first, so an object that is both Parcelable and Serializable takes the
     * Parcel path. Only the first element of a list is checked. An empty list, or a list whose
     * first item is not Parcelable, falls through to the Serializable test. A null argument fails
     * every instanceof test and then throws NullPointerException at getClass.
     */
    public static byte[] serialize(Object obj) throws Exception {
        if (obj instanceof Parcelable) {
            return parcelToBytes((Parcelable) obj);
        }
        if ((obj instanceof List) && !((List) obj).isEmpty() && (((List) obj).get(0) instanceof Parcelable)) {
            return parcelToBytes(new ParcelableList((List) obj));
        }
        if (obj instanceof Serializable) {
            return serializeToBytes((Serializable) obj);
        }
        throw new IllegalArgumentException(new StringBuilder(StringDecoder.decodeString("").intern()).append(obj.getClass().getName()).toString());
    }

    /**
     * The first byte is the tag written by parcelToBytes or serializeToBytes, and the rest is the
     * payload. For example, {1, a, b} gives tag 1 and payload {a, b}. An empty array throws
     * ArrayIndexOutOfBoundsException, and an unknown tag throws RuntimeException.
     */
    public static Object deserialize(byte[] bArr) throws Exception {
        byte b = bArr[0];
        byte[] bArr2 = new byte[(bArr.length - 1)];
        System.arraycopy(bArr, 1, bArr2, 0, bArr.length - 1);
        switch (b) {
            case 0:
                return deserializeJava(bArr2);
            case 1:
                Object deserializeParcel = deserializeParcel(bArr2);
                // A ParcelableList is unwrapped to its items, so the caller gets back a List just
                // as it was passed to serialize.
                return deserializeParcel instanceof ParcelableList ? ((ParcelableList) deserializeParcel).items : deserializeParcel;
            default:
                throw new RuntimeException(StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Only the process whose name equals the package name is considered. It counts as foreground
     * when its importance is 100, the value of RunningAppProcessInfo.IMPORTANCE_FOREGROUND. A
     * missing service, a null process list or any failure yields false.
     */
    public static boolean isAppForeground(Context context) {
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(StringDecoder.decodeString("").intern());
            if (activityManager != null) {
                List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = activityManager.getRunningAppProcesses();
                if (runningAppProcesses == null) {
                    return false;
                }
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningAppProcesses) {
                    if (runningAppProcessInfo.processName.equals(context.getPackageName()) && runningAppProcessInfo.importance == 100) {
                        return true;
                    }
                }
            }
        } catch (Throwable th) {
            GtcLog.error(th);
            return false;
        }
        return false;
    }

    /**
     * Looks up the named TelephonyManager method using the parameter types from
     * getParameterTypesOf and invokes it with the single Integer i. A missing service, a negative
     * i or any reflection failure returns null.
     */
    public static Object invokeTelephonyInt(int i, String str, Context context) {
        Object obj;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringDecoder.decodeString("").intern());
            if (telephonyManager == null || i < 0) {
                obj = null;
            } else {
                obj = telephonyManager.getClass().getMethod(str, getParameterTypesOf(str)).invoke(telephonyManager, new Object[]{Integer.valueOf(i)});
            }
            return obj;
        } catch (Throwable th) {
            GtcLog.warn(th);
            return null;
        }
    }

    /**
     * A null array returns false without touching the file. Otherwise the file is overwritten by
     * copying in 521-byte chunks. Both streams are closed in finally, and I/O errors propagate to
     * the caller.
     */
    public static boolean writeBytesToFile(byte[] bArr, File file) throws Exception {
        if (bArr == null) {
            return false;
        }
        ByteArrayInputStream byteArrayInputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            byteArrayInputStream = new ByteArrayInputStream(bArr);
            fileOutputStream = new FileOutputStream(file);
            byte[] bArr2 = new byte[521];
            while (true) {
                int read = byteArrayInputStream.read(bArr2);
                if (read == -1) {
                    break;
                }
                fileOutputStream.write(bArr2, 0, read);
            }
            fileOutputStream.flush();
        } finally {
            IOUtils.close(byteArrayInputStream);
            IOUtils.close(fileOutputStream);
        }
        return true;
    }

    /**
     * Splits the int into four bytes, lowest first, joined by a fixed separator. For example,
     * 0x0100A8C0 gives 192, 168, 0, 1 in that order. Masking with 255 keeps each part in the range
     * 0 to 255 even though >> sign-extends negative values.
     */
    public static String intToAddress(int i) {
        String intern = StringDecoder.decodeString("").intern();
        return (i & 255) + intern + ((i >> 8) & 255) + intern + ((i >> 16) & 255) + intern + ((i >> 24) & 255);
    }

    /**
     * Reads the whole file into memory in 521-byte chunks. Both streams are closed in finally, and
     * exceptions propagate to the caller.
     */
    public static byte[] readFileBytes(File file) throws Exception {
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        byte[] byteArray;
        try {
            fileInputStream = new FileInputStream(file);
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[521];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            byteArrayOutputStream.flush();
            byteArray = byteArrayOutputStream.toByteArray();
        } finally {
            IOUtils.close(fileInputStream);
            IOUtils.close(byteArrayOutputStream);
        }
        return byteArray;
    }

    /**
     * Returns the value of the first key in map iteration order that prefixes str. Null or empty
     * input, no match or any failure returns the default string built just above.
     */
    public static String resolvePrefix(String str) {
        String intern = StringDecoder.decodeString("").intern();
        try {
            if (TextUtils.isEmpty(str)) {
                return intern;
            }
            for (Map.Entry<String, String> entry : prefixMap.entrySet()) {
                if (str.startsWith(entry.getKey())) {
                    return entry.getValue();
                }
            }
            return intern;
        } catch (Throwable th) {
            GtcLog.warn(th);
            return intern;
        }
    }

    /**
     * Same lookup as resolvePrefix(String); gives fallback when no prefix matches.
     */
    public static String resolvePrefix(String str, String fallback) {
        // A null or empty str skips the scan, and any Throwable is logged. Both cases end by
        // returning fallback.
        try {
            if (!TextUtils.isEmpty(str)) {
                for (Map.Entry<String, String> entry : prefixMap.entrySet()) {
                    if (str.startsWith(entry.getKey())) {
                        return entry.getValue();
                    }
                }
            }
        } catch (Throwable th) {
            GtcLog.warn(th);
        }
        return fallback;
    }

    /**
     * @return whether the app holds the permission; never throws
     */
    public static boolean hasPermission(Context context, String permission) {
        try {
            return context.getPackageManager().checkPermission(permission, context.getPackageName()) == 0;
        } catch (Throwable th) {
            GtcLog.warn(th);
            return false;
        }
    }

    public static String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public static boolean isNetworkAvailable(Context context) {
        try {
            // Only the active network is examined. When there is none the result is false, and a
            // null service surfaces as a caught exception that also yields false.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(StringDecoder.decodeString("").intern())).getActiveNetworkInfo();
            return activeNetworkInfo != null && activeNetworkInfo.isAvailable();
        } catch (Throwable th) {
            GtcLog.warn(th);
            return false;
        }
    }

    public static boolean isWifiNetwork(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(StringDecoder.decodeString("").intern())).getActiveNetworkInfo();
            // Type 1 is ConnectivityManager.TYPE_WIFI.
            return activeNetworkInfo != null && activeNetworkInfo.getType() == 1;
        } catch (Throwable th) {
            GtcLog.warn(th);
            return false;
        }
    }

    public static boolean isMobileNetwork(Context context) {
        try {
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) context.getSystemService(StringDecoder.decodeString("").intern())).getActiveNetworkInfo();
            // Type 0 is ConnectivityManager.TYPE_MOBILE.
            return activeNetworkInfo != null && activeNetworkInfo.getType() == 0;
        } catch (Throwable th) {
            GtcLog.warn(th);
            return false;
        }
    }

    public static PackageInfo getPackageInfo(Context context, String str) {
        try {
            // 132 is 128 | 4, that is PackageManager.GET_META_DATA | GET_SERVICES. An unknown
            // package is logged and returns null.
            return context.getPackageManager().getPackageInfo(str, 132);
        } catch (Throwable th) {
            GtcLog.warn(th);
            return null;
        }
    }

    /**
     * Builds the command from two fixed pieces followed by str. Output lines are concatenated with
     * no separator, so lines "a" and "b" give "ab". Any Exception returns str2 instead, and
     * nothing is logged.
     */
    public static String execCommand(String str, String str2) {
        StringBuilder append = new StringBuilder(StringDecoder.decodeString("").intern()).append(StringDecoder.decodeString("").intern()).append(str);
        try {
            Process process = Runtime.getRuntime().exec(append.toString());
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String output = "";
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    return output;
                }
                output = output + readLine;
            }
        } catch (Exception e) {
            return str2;
        }
    }

    /**
     * writeParcelable records the class name ahead of the data so that deserializeParcel can
     * rebuild the object. The marshalled bytes are copied behind tag byte 1, and the Parcel is
     * recycled even on failure.
     */
    private static byte[] parcelToBytes(Parcelable parcelable) {
        Parcel parcel = null;
        byte[] bArr;
        try {
            parcel = Parcel.obtain();
            parcel.writeParcelable(parcelable, 0);
            byte[] marshall = parcel.marshall();
            bArr = new byte[(marshall.length + 1)];
            bArr[0] = 1;
            System.arraycopy(marshall, 0, bArr, 1, marshall.length);
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
        return bArr;
    }

    /**
     * unmarshall leaves the read position at the end, so it must be reset to 0 before
     * readParcelable or nothing is read. The GtcProvider context's class loader is used to resolve
     * the recorded class name.
     */
    private static Object deserializeParcel(byte[] bArr) {
        Parcel parcel = null;
        try {
            parcel = Parcel.obtain();
            parcel.unmarshall(bArr, 0, bArr.length);
            parcel.setDataPosition(0);
            return parcel.readParcelable(GtcProvider.context().getClassLoader());
        } finally {
            if (parcel != null) {
                parcel.recycle();
            }
        }
    }

    /**
     * On success the stream bytes are copied behind tag byte 0. On any failure both streams are
     * closed quietly and the original Throwable is rethrown.
     */
    private static byte[] serializeToBytes(Serializable serializable) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream objectOutputStream = null;
        byte[] bArr;
        try {
            objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(serializable);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            bArr = new byte[(byteArray.length + 1)];
            bArr[0] = 0;
            System.arraycopy(byteArray, 0, bArr, 1, byteArray.length);
        } catch (Throwable th) {
            try {
                byteArrayOutputStream.close();
            } catch (Throwable th2) {
            }
            if (objectOutputStream != null) {
                try {
                    objectOutputStream.close();
                } catch (Throwable th2) {
                }
            }
            throw th;
        }
        try {
            byteArrayOutputStream.close();
        } catch (Throwable th) {
        }
        try {
            objectOutputStream.close();
        } catch (Throwable th) {
        }
        return bArr;
    }

    /**
     * Any failure, such as a corrupt stream or an unknown class, is logged and returns null rather
     * than throwing, so deserialize with tag 0 can return null.
     */
    private static Object deserializeJava(byte[] bArr) {
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        ObjectInputStream objectInputStream = null;
        Object readObject;
        try {
            objectInputStream = new ObjectInputStream(byteArrayInputStream);
            readObject = objectInputStream.readObject();
        } catch (Throwable th) {
            try {
                GtcLog.warn(th);
            } finally {
                try {
                    byteArrayInputStream.close();
                } catch (Throwable th2) {
                }
                if (objectInputStream != null) {
                    try {
                        objectInputStream.close();
                    } catch (Throwable th2) {
                    }
                }
            }
            return null;
        }
        try {
            byteArrayInputStream.close();
        } catch (Throwable th) {
        }
        try {
            objectInputStream.close();
        } catch (Throwable th) {
        }
        return readObject;
    }

    /**
     * Runs a fixed command and scans its output for a table row whose first field equals str,
     * ignoring case. It returns that row's fifth field with the characters matched by a fixed
     * pattern removed. Empty input, one excluded value, no match or a failure of the command all
     * return "".
     */
    public static String getMacFromArp(String str) {
        if (TextUtils.isEmpty(str) || StringDecoder.decodeString("").intern().equalsIgnoreCase(str)) {
            return "";
        }
        String str2 = "";
        Process process = null;
        BufferedReader bufferedReader = null;
        try {
            process = Runtime.getRuntime().exec(StringDecoder.decodeString("").intern());
            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            int i = 0;
            while (true) {
                String readLine = bufferedReader.readLine();
                if (readLine == null) {
                    break;
                }
                try {
                    // Only lines that contain one of two markers and lack a third are split. A row
                    // is only considered when it has at least six fields.
                    if ((readLine.contains(StringDecoder.decodeString("").intern()) || readLine.contains(StringDecoder.decodeString("").intern())) && !readLine.contains(StringDecoder.decodeString("").intern())) {
                        String[] split = readLine.split(StringDecoder.decodeString("").intern());
                        if (split.length >= 6) {
                            int i2 = i + 1;
                            // give up after too many entries
                            if (i > 256) {
                                break;
                            }
                            try {
                                String replaceAll = split[4].replaceAll(StringDecoder.decodeString("").intern(), "");
                                if (str.equalsIgnoreCase(split[0])) {
                                    str2 = replaceAll;
                                    break;
                                }
                            } catch (Throwable th) {
                                GtcLog.warn(th);
                            }
                            i = i2;
                        }
                    }
                } catch (Throwable th) {
                    GtcLog.warn(th);
                }
            }
        } catch (Throwable th) {
            GtcLog.warn(th);
            str2 = "";
        } finally {
            // The reader is closed and the child process destroyed whether the scan matched,
            // finished or failed.
            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                    GtcLog.warn(e);
                }
            }
            if (process != null) {
                try {
                    process.destroy();
                } catch (Throwable th) {
                    GtcLog.warn(th);
                }
            }
        }
        return str2;
    }

    /**
     * Returns the parameter types of the first TelephonyManager overload with the given name that
     * takes at least one parameter. If only no-argument overloads exist, the last empty array
     * found is returned. If the name is absent the result is null, which getMethod treats as no
     * parameters.
     */
    private static Class[] getParameterTypesOf(String str) {
        Class[] clsArr = null;
        try {
            Method[] declaredMethods = TelephonyManager.class.getDeclaredMethods();
            for (int i = 0; i < declaredMethods.length; i++) {
                if (str.equals(declaredMethods[i].getName())) {
                    clsArr = declaredMethods[i].getParameterTypes();
                    if (clsArr.length > 0) {
                        break;
                    }
                }
            }
        } catch (Throwable th) {
            GtcLog.warn(th);
        }
        return clsArr;
    }
}
