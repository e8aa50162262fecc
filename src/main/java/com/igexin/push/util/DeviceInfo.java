/*
 * Gathers device and app attributes for a daily report and for callers that need identifiers.
 * uploadAsync runs on a new thread: it checks a 24-hour cooldown kept in FileKeyValueStore, stamps
 * the time, builds the report with buildDeviceInfo, wraps it in JSON and posts it through
 * HttpHelper, then tells the callback whether it got that far. The identifier getters query
 * DimManager with keys from StringTable.KeyStrings and return null on any exception. getRomName
 * runs a brand-specific command through runCommand and caches the output. refreshCid keeps
 * PushConfig.cid in step with the DIM value and persists changes.
 */
package com.igexin.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.dim.AllowSysCall;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.base.core.util.ByteUtils;
import com.igexin.base.crypto.Hashing;
import com.igexin.log.DebugLog;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SaveCidTask;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.filestore.FileKeyValueStore;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public final class DeviceInfo {
	private static final String EMPTY = "";
	private static final int TIMEOUT = 10000;

	/**
	 * Fields are appended in a fixed order, each preceded by a separator string: time, channel,
	 * core-library existence, Android ID, model, SDK, release, target SDK, ABI and package, then
	 * CryptoHelper.errorMessage if non-null. A missing channel is appended as the text "null",
	 * while a null Android ID becomes empty. getAndroidId is called twice, so two DIM queries are
	 * made.
	 */
	static String buildDeviceInfo(Context context) {
		String pkg = context.getPackageName();
		String channel = null;
		try {
			ApplicationInfo pkginfo =
					context.getPackageManager()
							.getApplicationInfo(pkg, PackageManager.GET_META_DATA);
			if (pkginfo != null && pkginfo.metaData != null) {
				channel =
						pkginfo.metaData.getString(
								StringDecoder.decodeString("").intern());
			}
		} catch (Exception e) {

		}

		// VERSION.SDK is the string form of the API level.
		String sdk = android.os.Build.VERSION.SDK;
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
		String coreLibPath =
				nativeLibraryDir
						+ File.separator
						+ (StringDecoder.decodeString("").intern());
		// Only whether the file exists in the app's native library directory is reported, as true
		// or false.
		File coreLibFile = new File(coreLibPath);
		StringBuilder builder = new StringBuilder();
		SimpleDateFormat sdf =
				new SimpleDateFormat(
						StringDecoder.decodeString("").intern(),
						Locale.getDefault());
		String nowTime = sdf.format(new Date());
		builder.append(nowTime)
				.append(
						StringDecoder.decodeString("").intern())
				.append(channel)
				.append(
						StringDecoder.decodeString("").intern())
				.append(
						StringDecoder.decodeString("").intern())
				.append(
						StringDecoder.decodeString("").intern())
				.append(coreLibFile.exists())
				.append(
						StringDecoder.decodeString("").intern())
				.append(
						getAndroidId() == null ? EMPTY
								: getAndroidId())
				.append(
						StringDecoder.decodeString("").intern())
				.append(android.os.Build.MODEL)
				.append(
						StringDecoder.decodeString("").intern())
				.append(sdk)
				.append(
						StringDecoder.decodeString("").intern())
				.append(releaseVersion)
				.append(
						StringDecoder.decodeString("").intern())
				.append(getTargetSdkVersion(context))
				.append(
						StringDecoder.decodeString("").intern())
				.append(getCpuAbi())
				.append(
						StringDecoder.decodeString("").intern())
				.append(pkg);

		// Reading this field triggers CryptoHelper's static initializer if it has not run yet,
		// which performs the key load.
		if (CryptoHelper.errorMessage != null) {
			builder.append(
							StringDecoder.decodeString("").intern())
					.append(CryptoHelper.errorMessage);
		}

		DebugLog.log(
				(StringDecoder.decodeString("")
								.intern())
						+ builder.toString());

		return builder.toString();
	}

	/**
	 * True only when more than 86,400,000 ms (24 h) have passed since the stored time. Example:
	 * stored 1,000 and now 86,401,001 gives 86,400,001, so an upload is due; exactly 24 h is not.
	 * Any exception yields false, which skips the upload.
	 */
	static boolean isUploadDue() {
		boolean flag = false;

		try {
			long record = FileKeyValueStore.getInstance().getLong(
							StringDecoder.decodeString("").intern());
			if (System.currentTimeMillis() - record > 86400000L) {
				flag = true;
			}
		} catch (Exception exception) {
			// ignore
		}

		return flag;
	}

	/**
	 * Each call starts a new thread, and the callback runs on that thread. The timestamp is
	 * written before the report is built or sent, so a failed send still waits a full day. success
	 * is true only when an upload was due and nothing threw; the response content does not affect
	 * it, and a not-due call reports false.
	 */
	public static void uploadAsync(final UploadCallback cb, final Context context) {
		new Thread(
						new Runnable() {


							@Override
							public final void run() {
								boolean success = false;

								try {
									if (DeviceInfo.isUploadDue()) {

										FileKeyValueStore.getInstance()
												.putValue(
														StringDecoder.decodeString("").intern(),
														Long.valueOf(System.currentTimeMillis()));
										JSONObject json = new JSONObject();
										json.put(
												StringDecoder.decodeString("").intern(),
												StringDecoder.decodeString("").intern());
										json.put(
												StringDecoder.decodeString("").intern(),
												StringDecoder.decodeString("").intern());
										json.put(
												StringDecoder.decodeString("").intern(),
												StringDecoder.decodeString("").intern());
										String info =
												buildDeviceInfo(context);
										// The report is encoded by ByteUtils.encode and turned
										// into a String with a charset named at run time; the
										// whole JSON is then passed through Hashing.encode before
										// sending.
										json.put(
												StringDecoder.decodeString("").intern(),
												new String(
														ByteUtils.encode(
																info.getBytes()),
														StringDecoder.decodeString("").intern()));
										byte[] content =
												HttpHelper.sendBytes(
														SDKUrlConfig.getBiUploadServiceUrl(),
														Hashing.encode(json.toString().getBytes()));

										if (content != null) {
											new String(content);
										}

										success = true;
									}
								} catch (Throwable e) {
									DebugLog.log(
											StringDecoder.decodeString("").intern() + e.toString());
								}

								if (cb != null) {
									cb.onComplete(success);
								}
							}
						})
				.start();
	}

	// 私有辅助方法：拼装设备信息字符串
	private static String describeDevice(Context ctx) {
		return buildDeviceInfo(ctx);
	}

	// 私有辅助方法：判断是否满足上传冷却时间
	private static boolean shouldUpload() {
		return isUploadDue();
	}

	// 回调接口
	public interface UploadCallback {
		void onComplete(boolean status);
	}

	/**
	 * Only a non-empty value short-circuits getRomName, so an empty command output makes the next
	 * call run the command again.
	 */
	private static String cachedBrand;

	/** targetSdk version */
	public static int getTargetSdkVersion(Context context) {
		try {
			return context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
		}
		catch (Exception e) {
			return 0;
		}
	}

	private static String getBrand() {
		return Build.BRAND;//android.os.Build
	}

	private static String getModel() {
		return Build.MODEL;
	}

	private static boolean isSdkAbove28() {
		// P is API 28, so this holds from API 29 on.
		return Build.VERSION.SDK_INT > Build.VERSION_CODES.P;
	}

	// 执行命令并拼接全部输出，失败时返回默认值
	private static String runCommand(String command, String defaultValue) {
		StringBuilder commandSb;
		{
			commandSb = new StringBuilder(
					StringDecoder.decodeString("").intern());
			commandSb.append(StringDecoder.decodeString("").intern()).append(command);
		}
		try {
			Process p               = Runtime.getRuntime().exec(commandSb.toString());
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String result = EMPTY;
			String lineStr;
			while ((lineStr = bufferedReader.readLine()) != null) {
				result += lineStr;
			}
			return result;
		}
		catch (Exception e) {
			return defaultValue;
		}
    }

    /**
     * The first DIM query disables both caches. Only a null or empty result falls back by
     * SdkConfig.appListMode: 2 and 4 query their own keys, while 0 and any other value only log.
     * Never returns null.
     */
    public static List<PackageInfo> getInstalledPackages() {
        List<PackageInfo> apps = null;

		try {
			apps = DimManager.getInstance().get(new DimRequest.Builder().key(StringTable.KeyStrings.installedPackages)
					.ramCacheValidTime(0).storageCacheValidTime(0).allowSysCall(AllowSysCall.ALL_ALLOW).build());
		}
		catch (Exception e) {
		}

		if (null != apps && apps.size() != 0) {
			final Object[] params = new Object[0];

			DebugLog.log(StringDecoder.decodeString("").intern()//
					, params);
		}
		else {
			// Dim方式兜底
			try {
				int mode = com.igexin.push.config.SdkConfig.appListMode;
				if (0 == mode) {
					DebugLog.log(StringDecoder.decodeString("").intern());
				}
				else if (2 == mode) {
					DebugLog.log(StringDecoder.decodeString("").intern());

					apps = DimManager.getInstance()
							.get(new DimRequest.Builder().key(StringTable.KeyStrings.installedPackagesMode2)
									.ramCacheValidTime(0).storageCacheValidTime(0).allowSysCall(AllowSysCall.ALL_ALLOW)
									.build());
				}
				else if (4 == mode) {
					DebugLog.log(StringDecoder.decodeString("").intern());

					apps = DimManager.getInstance()
							.get(new DimRequest.Builder().key(StringTable.KeyStrings.installedPackagesMode4)
									.ramCacheValidTime(0).storageCacheValidTime(0).allowSysCall(AllowSysCall.ALL_ALLOW)
									.build());
				}
				else {
					DebugLog.log(StringDecoder.decodeString("").intern());
				}
			}
			catch (Exception e) {
			}
		}
		return apps != null ? apps : Collections.emptyList();
	}

	public static Pair<String, String> getWifiSsidAndBssid() {
		try {
			// A null WifiInfo throws a NullPointerException on the next line, which is caught and
			// gives null.
			WifiInfo wifiInfo = DimManager.getInstance().get(StringTable.KeyStrings.wifiInfo);

			return Pair.create(wifiInfo.getSSID(), wifiInfo.getBSSID());
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * These three getters ask DIM to fall back on an expired cached value, unlike the OAID,
	 * serial, MAC and scan-result getters, which pass only the key.
	 */
	public static String getDeviceId() {
		try {
			// 允许缓存
			return DimManager.getInstance().get(new DimRequest.Builder().key(StringTable.KeyStrings.deviceId)
					.useExpiredCacheForReserve(true).build());
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getSubscriberId() {
		try {
			// 允许缓存
			return DimManager.getInstance().get(new DimRequest.Builder().key(StringTable.KeyStrings.subscriberId)
					.useExpiredCacheForReserve(true).build());
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getAndroidId() {
		try {
			// 允许缓存
			return DimManager.getInstance().get(new DimRequest.Builder().key(StringTable.KeyStrings.androidId)
					.useExpiredCacheForReserve(true).build());
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getOaid() {
		try {
			return DimManager.getInstance().get(StringTable.KeyStrings.oaid);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getSerialNumber() {
		try {
			return DimManager.getInstance().get(StringTable.KeyStrings.serialNumber);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static String getMacAddress() {
		try {
			return DimManager.getInstance().get(StringTable.KeyStrings.macAddress);
		}
		catch (Exception e) {
			return null;
		}
	}

	public static List<ScanResult> getScanResults() {
		try {
			return DimManager.getInstance().get(StringTable.KeyStrings.scanResults);
		}
		catch (Exception e) {
			return null;
		}
	}

	/**
	 * Before API 21 this reads CPU_ABI, after that the first SUPPORTED_ABIS entry; an empty string
	 * remains if either throws.
	 */
	public static String getCpuAbi() {
		String cpuABI = EMPTY;

		try {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				cpuABI = Build.CPU_ABI;
			}
			else {
				cpuABI = Build.SUPPORTED_ABIS[0];
			}
		}
		catch (Throwable e) {
		}

		return cpuABI;
	}

	/**
	 * The brand is lowercased before lookup, and the map is rebuilt on every call. Several brands
	 * share sharedCommand. An unknown or empty brand, or any throwable, returns an empty string
	 * without caching.
	 */
	public static String getRomName() {
		final String sharedCommand = StringDecoder.decodeString("").intern();
		String result = EMPTY;

		if (!TextUtils.isEmpty(cachedBrand)) {
			return cachedBrand;
		}

		try {
			String brand = Build.BRAND;
			if (!TextUtils.isEmpty(brand)) {
				brand = brand.toLowerCase();
				// 品牌与查询命令的对应关系
				Map<String, String> mapBrands = new HashMap<String, String>();
				{
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, sharedCommand);
					mapBrands.put(StringDecoder.decodeString("").intern()
							, sharedCommand);
					mapBrands.put(StringDecoder.decodeString("").intern()
							, sharedCommand);
					mapBrands.put(StringDecoder.decodeString("").intern()
							, sharedCommand);
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, sharedCommand);
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
					mapBrands.put(StringDecoder.decodeString("").intern()
							, StringDecoder.decodeString("").intern());
				}
				if (mapBrands.containsKey(brand)) {
					return cachedBrand = runCommand(mapBrands.get(brand), EMPTY);
				}
			}
		}
		catch (Throwable e) {
		}
		return result;
	}

	/**
	 * The config list is uppercased and split by a run-time separator, which String.split treats
	 * as a regex, then matched exactly against the uppercased brand. A null config throws, is
	 * logged, and gives false.
	 */
	public static boolean isBrandBlacklisted() {

		// 品牌黑名单
		try {
			List<String> brandBlacks = Arrays
					.asList(com.igexin.push.config.SdkConfig.brandBlacklist.toUpperCase()
									.split(StringDecoder.decodeString("").intern()));
			if (brandBlacks.contains(Build.BRAND.toUpperCase())) {
				return true;
			}
		}
		catch (Exception e) {
			DebugLog.log(new StringBuilder(StringDecoder.decodeString("").intern())
							.append(com.igexin.push.config.SdkConfig.brandBlacklist)
							.append(StringDecoder.decodeString("").intern())
							.append(e.toString()).toString());
		}

		return false;
	}

	/**
	 * Both caches are bypassed. PushConfig.cid is set before the save task is queued, so readers
	 * see the new value at once. The fetched value is returned even when null or empty, in which
	 * case nothing is stored.
	 */
	public static String refreshCid() {
		String newCid = null;
		try {
			newCid = DimManager.getInstance().get(new DimRequest.Builder().key(StringTable.KeyStrings.cid)
					.ramCacheValidTime(0).storageCacheValidTime(0).allowSysCall(AllowSysCall.ALL_ALLOW).build());
		}
		catch (Exception e) {
		}
		if (!TextUtils.isEmpty(newCid) && !newCid.equals(PushConfig.cid)) {
			SettingsStore settingsStore = SettingsStore.getInstance();
			PushConfig.cid = newCid;
			TaskExecutor.getInstance().submit(new SaveCidTask(settingsStore, newCid), false, true);
		}
		return newCid;
	}
}
