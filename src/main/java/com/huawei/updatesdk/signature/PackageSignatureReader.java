/*
 * Reads two values from a file through reflection: parseFile loads a class by name, finds its
 * method taking a File and an int, creates an instance and invokes it on the file. readSnapshot
 * then pulls two fields from that result with getFieldValue and keeps each one only if it has the
 * expected collection type. Every reflective failure is logged and turns into null, so callers get
 * a Snapshot whose fields may be null rather than an exception.
 */
package com.huawei.updatesdk.signature;

import android.util.ArrayMap;
import android.util.ArraySet;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.updatesdk.core.common.log.impl.writer.Logger;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.security.PublicKey;

class PackageSignatureReader {
    /**
     * Holder for the two extracted values; each stays null when parsing or field reading fails or
     * the value has another type.
     */
    static class Snapshot {
        ArrayMap<String, ArraySet<PublicKey>> signatures = null;
        ArraySet<String> packageNames = null;

        Snapshot() {
        }
    }

    /**
     * Never returns null; an unparsable file yields a Snapshot with both fields null.
     */
    static Snapshot readSnapshot(File file) {
        Snapshot snapshot = new Snapshot();
        Object snapshotInstance = parseFile(file);

        if (null == snapshotInstance) {
            return snapshot;
        }

        String signatures = StringDecoder.decodeString("").intern();
        Object snapshotSignatureMap = getFieldValue(snapshotInstance, signatures);
        // The instanceof check verifies only the container type, not its key or element types.
        if (snapshotSignatureMap instanceof ArrayMap) {
            snapshot.signatures = (ArrayMap<String, ArraySet<PublicKey>>) snapshotSignatureMap;
        }

        String packageNames = StringDecoder.decodeString("").intern();
        Object snapshotPkgNameObject = getFieldValue(snapshotInstance, packageNames);
        if (snapshotPkgNameObject instanceof ArraySet) {
            snapshot.packageNames = (ArraySet<String>) snapshotPkgNameObject;
        }

        return snapshot;
    }

    /**
     * The field is looked up on a class loaded by name rather than on target's own class. Each
     * caught failure picks its own message, which is logged with the tag before returning null.
     * Exceptions not listed here, such as an IllegalArgumentException from Field.get, are not
     * caught.
     */
    private static Object getFieldValue(Object target, String fieldName) {
        String tag = StringDecoder.decodeString("").intern();
        String str = null;
        String className = StringDecoder.decodeString("").intern();

        try {
            Class<?> aClass = Class.forName(className);
            Field declaredField = aClass.getDeclaredField(fieldName);
            return declaredField.get(target);
        } catch (ClassNotFoundException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (NoSuchFieldException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (IllegalAccessException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (NoSuchFieldError e) {
            str = StringDecoder.decodeString("").intern();
        }

        Logger.error(tag, str);
        return null;
    }

    private static Object parseFile(File file) {
        String tag = StringDecoder.decodeString("").intern();
        String str = null;
        String className = StringDecoder.decodeString("").intern();

        try {
            Class<?> aClass = Class.forName(className);

            // The parser method is looked up before a parser instance is created.
            String methodName = StringDecoder.decodeString("").intern();
            Method declaredMethod = aClass.getDeclaredMethod(methodName, File.class, int.class);
            Object newInstance = aClass.newInstance();
            // The int argument is passed as 0.
            return declaredMethod.invoke(newInstance, file, 0);
        } catch (ClassNotFoundException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (NoSuchMethodException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (InstantiationException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (IllegalAccessException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (InvocationTargetException e) {
            str = StringDecoder.decodeString("").intern();
        } catch (Exception e) {
            // The final catch covers any other exception and appends its message to the log text.
            str = StringDecoder.decodeString("").intern() + e.getMessage();
        }

        // Reached only after a caught failure; the null return tells readSnapshot to give back an
        // empty Snapshot.
        Logger.error(tag, str);
        return null;
    }
}
