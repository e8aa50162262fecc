package com.igexin.push.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.dim.AllowSysCall;
import com.getui.gtc.dim.DimManager;
import com.getui.gtc.dim.DimRequest;
import com.igexin.log.DebugLog;
import com.igexin.base.core.task.TaskExecutor;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.core.cache.SaveCidTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DeviceInfo2 {

	public static final String EMPTY = "";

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
			WifiInfo wifiInfo = DimManager.getInstance().get(StringTable.KeyStrings.wifiInfo);

			return Pair.create(wifiInfo.getSSID(), wifiInfo.getBSSID());
		}
		catch (Exception e) {
			return null;
		}
	}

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

	public static String getCpuAbi() {
		String cpuABI = DeviceInfo2.EMPTY;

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

	public static String getRomName() {
		final String sharedCommand = StringDecoder.decodeString("").intern();
		String result = DeviceInfo2.EMPTY;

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
