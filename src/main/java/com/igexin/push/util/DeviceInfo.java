package com.igexin.push.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.base.crypto.Hashing;
import com.igexin.base.core.util.ByteUtils;
import com.igexin.log.DebugLog;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.filestore.FileKeyValueStore;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public final class DeviceInfo {
	private static final String EMPTY = "";
	private static final int TIMEOUT = 10000;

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

		String sdk = android.os.Build.VERSION.SDK;
		String releaseVersion = android.os.Build.VERSION.RELEASE;
		String nativeLibraryDir = context.getApplicationInfo().nativeLibraryDir;
		String coreLibPath =
				nativeLibraryDir
						+ File.separator
						+ (StringDecoder.decodeString("").intern());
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
						DeviceInfo2.getAndroidId() == null ? EMPTY
								: DeviceInfo2.getAndroidId())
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
				.append(DeviceInfo2.getTargetSdkVersion(context))
				.append(
						StringDecoder.decodeString("").intern())
				.append(DeviceInfo2.getCpuAbi())
				.append(
						StringDecoder.decodeString("").intern())
				.append(pkg);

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
}
