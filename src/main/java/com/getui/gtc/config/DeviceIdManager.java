/*
 * Reads app credentials and server lists from the manifest meta-data, hands the server lists to
 * ServerManager, and then settles a device id. The id is looked up in memory, then the stub
 * config, then an encrypted file on external storage. If none is found, a local id is taken from
 * the db, shared preferences or a file, or else freshly generated. The local id is sent through
 * ConfigFetcher, and the asynchronous result replaces deviceId, notifies registered callbacks when
 * it differs, and is saved to both the stub config and the encrypted file. All state sits in
 * static fields, so initialize must run before other code reads deviceId.
 */
package com.getui.gtc.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.api.GtcIdCallback;
import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.crypto.CryptoUtils;
import com.getui.gtc.db.ConfigStore;
import com.getui.gtc.db.StubConfig;
import com.getui.gtc.log.LogUtils;
import com.getui.gtc.net.ConfigFetcher;
import com.getui.gtc.server.ServerManager;
import com.getui.gtc.storage.DbStore;
import com.getui.gtc.storage.FileStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Every member is static, so the whole process shares one device id and one list of pending
 * callbacks.
 */
public final class DeviceIdManager {
    /**
     * Listeners added by registerCallback; they are told of a new id only when the server result
     * differs from the local id, and the list is emptied after every sync result.
     */
    private static final List<GtcIdCallback> callbacks = new ArrayList<>();
    /**
     * Defaults to the package name and is replaced only when one of the app id meta-data keys
     * holds a non-empty value.
     */
    public static String appId = GtcProvider.context().getPackageName();
    public static String appKey = StringDecoder.decodeString("").intern();
    public static String appSecret = StringDecoder.decodeString("").intern();
    public static String dataServerList;
    /**
     * Written from the ConfigFetcher result callback as well as from initialize, so volatile makes
     * each write visible to threads that read it later.
     */
    public static volatile String deviceId;
    /**
     * Locally built id, cached here and in stub config slot 9; the stored copy is reused before a
     * new one is built.
     */
    public static String generatedId;
    public static String sdkServerList;
    public static String statServerList;
    /**
     * Id read from DbStore, then shared preferences, then FileStore, stopping at the first
     * non-empty value; it is loaded at most once while non-empty.
     */
    public static String systemId;

    public static void initialize() {
        String dataServerKey = StringDecoder.decodeString("").intern();
        String statServerKey = StringDecoder.decodeString("").intern();
        String sdkServerKey = StringDecoder.decodeString("").intern();
        String separator = StringDecoder.decodeString("").intern();
        try {
            PackageManager packageManager = GtcProvider.context().getPackageManager();
            String packageName = GtcProvider.context().getPackageName();
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // With no meta-data bundle, every credential and server field keeps its default and
            // the method goes straight to server setup.
            if (applicationInfo.metaData != null) {
                String sdkServers = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(sdkServers)) {
                    sdkServerList = sdkServers;
                }
                String dataServers = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(dataServers)) {
                    dataServerList = dataServers;
                }
                String statServers = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(statServers)) {
                    statServerList = statServers;
                }
                String metaAppKey = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(metaAppKey)) {
                    appKey = metaAppKey;
                }
                String metaAppSecret = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                if (!TextUtils.isEmpty(metaAppSecret)) {
                    appSecret = metaAppSecret;
                }
                // The app id may be declared under several meta-data keys; the first non-empty one wins.
                String metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                // Each assignment inside the chain runs only while the earlier lookups were empty;
                // if all eight are empty, one last key is tried, and appId stays the package name
                // when that is empty too.
                if (TextUtils.isEmpty(metaAppId)
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
                        && TextUtils.isEmpty(metaAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))) {
                    String fallbackAppId = applicationInfo.metaData.getString(StringDecoder.decodeString("").intern());
                    if (!TextUtils.isEmpty(fallbackAppId)) {
                        appId = fallbackAppId;
                    }
                } else {
                    appId = metaAppId;
                }
            }
        } catch (Throwable th2) {
            LogUtils.error(th2);
        }
        Map<String, List<String>> map = new HashMap<String, List<String>>();
        List<String> list;
        try {
            // A list that was never set throws on split, which falls through to a built-in default
            // string; split treats the separator as a regular expression.
            list = Arrays.asList(sdkServerList.split(separator));
        } catch (Throwable ignored) {
            try {
                list = Arrays.asList(StringDecoder.decodeString("").intern().split(separator));
            } catch (Throwable e1) {
                // If the default also fails, an empty list is recorded and the error is rethrown,
                // which ends initialize before ServerManager or the device id is touched.
                map.put(sdkServerKey, Arrays.asList(new String[0]));
                throw e1;
            }
        }
        map.put(sdkServerKey, list);
        List<String> list2;
        try {
            list2 = Arrays.asList(statServerList.split(separator));
        } catch (Throwable ignored) {
            try {
                list2 = Arrays.asList(StringDecoder.decodeString("").intern().split(separator));
            } catch (Throwable e1) {
                map.put(statServerKey, Arrays.asList(new String[0]));
                throw e1;
            }
        }
        map.put(statServerKey, list2);
        List<String> list3;
        try {
            list3 = Arrays.asList(dataServerList.split(separator));
        } catch (Throwable ignored) {
            try {
                list3 = Arrays.asList(StringDecoder.decodeString("").intern().split(separator));
            } catch (Throwable e1) {
                map.put(dataServerKey, Arrays.asList(new String[0]));
                throw e1;
            }
        }
        map.put(dataServerKey, list3);
        // Built-in lists are registered first so that updateConfigServerMap works from the freshly
        // loaded map.
        ServerManager.addBuildInServerMap(map);
        ServerManager.updateConfigServerMap();
        // The assignment inside the condition means the stub config is consulted only when memory
        // is empty, and the file only when the stub config is empty too.
        if (TextUtils.isEmpty(deviceId) && TextUtils.isEmpty(deviceId = ConfigStore.Holder.getInstance().stubConfig.deviceId)) {
            deviceId = readStoredId();
        }
        if (TextUtils.isEmpty(deviceId)) {
            String localId;
            if (TextUtils.isEmpty(generatedId)) {
                generatedId = ConfigStore.Holder.getInstance().stubConfig.generatedId;
            }
            if (TextUtils.isEmpty(generatedId)) {
                if (TextUtils.isEmpty(systemId)) {
                    Context context = GtcProvider.context();
                    String readFromDb = DbStore.readFromDb(context);
                    if (TextUtils.isEmpty(readFromDb)) {
                        SharedPreferences sharedPreferences = context.getSharedPreferences(StringDecoder.decodeString("").intern(), 0);
                        String prefsKey = StringDecoder.decodeString("").intern();
                        readFromDb = sharedPreferences.getString(prefsKey, null);
                    }
                    // The file store is read only when neither the db nor the preferences gave a
                    // value.
                    systemId = TextUtils.isEmpty(readFromDb) ? FileStore.readContent(context) : readFromDb;
                }
                if (!TextUtils.isEmpty(systemId)) {
                    localId = systemId;
                } else {
                    // The new id is a fixed prefix, a hex digest, and the hex character code of
                    // the digest's last character; for example, a last character of 'f' (code 102)
                    // appends "66".
                    StringBuilder sb = new StringBuilder();
                    sb.append(StringDecoder.decodeString("").intern());
                    long currentTimeMillis = System.currentTimeMillis();
                    String appPackageName = GtcProvider.context().getPackageName();
                    UUID randomUUID = UUID.randomUUID();
                    String uuid = randomUUID.toString();
                    String delimiter = StringDecoder.decodeString("").intern();
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append(uuid);
                    sb2.append(delimiter);
                    sb2.append(currentTimeMillis);
                    sb2.append(delimiter);
                    sb2.append(appPackageName);
                    // Hashing a random uuid with the time and the package name makes ids differ
                    // between apps and runs.
                    String md5Hex = CryptoUtils.hashHex(sb2.toString());
                    if (md5Hex == null) {
                        // no digest to be had: the uuid's own 32 hex digits stand in
                        md5Hex = uuid.replace("-", "");
                    }
                    sb.append(md5Hex);
                    char charAt = md5Hex.charAt(md5Hex.length() - 1);
                    if (charAt < 16) {
                        sb.append(StringDecoder.decodeString("").intern());
                    }
                    sb.append(Integer.toHexString(charAt));
                    generatedId = sb.toString();
                    StubConfig stubConfig = ConfigStore.Holder.getInstance().stubConfig;
                    String str = generatedId;
                    // The field is changed only when the store update reports success, so memory
                    // and storage stay in step.
                    if (stubConfig.update(9, str)) {
                        stubConfig.generatedId = str;
                    }
                    localId = generatedId;
                }
            } else {
                localId = generatedId;
            }
            // deviceId holds the local id before the sync returns, so registerCallback can hand
            // something out at once.
            deviceId = localId;
            // The server may return a different id, which then replaces this local one.
            syncDeviceId(localId);
        }
        StringBuilder sb12 = new StringBuilder(StringDecoder.decodeString("").intern());
        sb12.append(deviceId);
        String message = sb12.toString();
        Log.d(StringDecoder.decodeString("").intern(), message);
    }

    /**
     * Returns null when the file is absent or when reading or decrypting fails; otherwise it reads
     * the whole file in 1024-byte chunks and decrypts it in one pass.
     */
    private static String readStoredId() {
        if (!new File(getIdFilePath()).exists()) {
            return null;
        }
        FileInputStream fileInputStream = null;
        ByteArrayOutputStream byteArrayOutputStream = null;
        try {
            fileInputStream = new FileInputStream(getIdFilePath());
            byteArrayOutputStream = new ByteArrayOutputStream();
            byte[] bArr = new byte[1024];
            while (true) {
                int read = fileInputStream.read(bArr);
                if (read == -1) {
                    break;
                }
                byteArrayOutputStream.write(bArr, 0, read);
            }
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            return new String(CryptoUtils.decrypt(byteArray), StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            LogUtils.logThrowableToFile(e);
            return null;
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (Exception e2) {
                    LogUtils.logThrowableToFile(e2);
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                } catch (Exception e3) {
                    LogUtils.logThrowableToFile(e3);
                }
            }
        }
    }

    /**
     * The callback receives the current id immediately, which may be null before initialize runs;
     * if that call throws RemoteException, the callback is not added.
     */
    public static void registerCallback(GtcIdCallback callback) throws RemoteException {
        if (callback != null) {
            callback.onSuccess(deviceId);
            callbacks.add(callback);
        }
    }

    /**
     * Creates the id file when it is missing and overwrites it with the encrypted id bytes; every
     * failure is logged rather than thrown.
     */
    static void writeStoredId(String str) {
        ReentrantReadWriteLock.WriteLock writeLock = new ReentrantReadWriteLock().writeLock();
        FileOutputStream fileOutputStream = null;
        try {
            if (writeLock.tryLock()) {
                File file = new File(getIdFilePath());
                if (file.exists() || file.createNewFile()) {
                    fileOutputStream = new FileOutputStream(getIdFilePath());
                    String charset = StringDecoder.decodeString("").intern();
                    byte[] encrypt = CryptoUtils.encrypt(str.getBytes(charset));
                    fileOutputStream.write(encrypt);
                }
            }
        } catch (Throwable th) {
            LogUtils.logThrowableToFile(th);
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Exception e) {
                    LogUtils.logThrowableToFile(e);
                }
            }
            writeLock.unlock();
        }
    }

    /**
     * Sends the local id to the config fetcher; the callback settles the final id and persists it.
     */
    private static void syncDeviceId(final String localId) {
        ConfigFetcher.fetchConfigAsync(localId, new ConfigFetcher.ResultCallback() {
            @Override
            public final void onResult(String result) {
                // The result is adopted even when it equals the local id; notifying listeners is
                // what depends on a difference.
                deviceId = result;
                if (!TextUtils.equals(localId, result)) {
                    try {
                        Log.d(StringDecoder.decodeString("").intern(),
                                new StringBuilder(StringDecoder.decodeString("").intern()).append(deviceId).toString());
                        // An exception from one listener stops the loop, so later listeners miss
                        // this change, yet the list is still cleared below.
                        for (GtcIdCallback gtcIdCallback : callbacks) {
                            gtcIdCallback.onSuccess(deviceId);
                        }
                    } catch (Throwable th) {
                        LogUtils.warn(th);
                    }
                }
                // Because the list is cleared on every result, each registered callback gets at
                // most one change notice from a single sync.
                callbacks.clear();
                StubConfig stubConfig = ConfigStore.Holder.getInstance().stubConfig;
                String str = deviceId;
                // Slot 4 holds the server-settled id, while slot 9 holds the locally generated
                // one.
                if (stubConfig.update(4, str)) {
                    stubConfig.deviceId = str;
                }
                // The file copy is written after the stub config, so both stores end up with the
                // same id that readStoredId will later return.
                writeStoredId(deviceId);
            }
        });
    }

    /**
     * Returns null when there is no context; otherwise it makes sure the directory under the
     * sdcard path exists and names the file after the package plus a fixed suffix.
     */
    private static String getIdFilePath() {
        Context context = GtcProvider.context();
        if (context == null) {
            return null;
        }
        File file = new File(GtcProvider.getSdcardPath() + StringDecoder.decodeString("").intern());
        if (!file.exists()) {
            file.mkdirs();
        }
        StringBuilder sb = new StringBuilder();
        sb.append(file.getAbsolutePath());
        sb.append(File.separator);
        sb.append(context.getPackageName());
        sb.append(StringDecoder.decodeString("").intern());
        return sb.toString();
    }
}
