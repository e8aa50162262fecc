/*
 * Static helpers that let a push SDK inspect its host app and device. They query the package
 * manager for declared services, activities, receivers, metadata and permissions, and read
 * connectivity, power and notification state. They also match rule strings from SdkConfig against
 * the clock, device brand, SDK level and ROM name. Many helpers catch failures and fall back to a
 * fixed boolean, so callers get a verdict instead of an exception; checkManifest instead throws on
 * the first problem it finds in a debuggable build. Several helpers need PushConfig.appContext to
 * be set first, and two write their results into PushConfig fields. parseDependencies works with
 * removeWithDependents to find dependency sets that cannot be fully resolved.
 */
package com.igexin.push.util;

import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.log.sink.LogServiceConnection;
import com.igexin.push.config.SdkConfig;
import com.igexin.push.core.MessageIds;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.bean.DependencyNode;
import com.igexin.sdk.GActivity;
import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.GetuiPushException;
import com.igexin.sdk.PushActivity;
import com.igexin.sdk.PushReceiver;
import com.igexin.sdk.PushService;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NetworkUtils {
	private static final String TAG = "";
	private static final String EMPTY_VALUE = "";
	private static final String EMPTY_VALUE_2 = "";
	/**
	 * Caches the debuggable flag: null means not computed yet, 1 means debuggable, -1 means not.
	 * Only cleanup resets it.
	 */
	private static Integer debuggableCache = null;

	/**
	 * Looks for a service in this app's own package that handles the given action and returns the
	 * first match with a non-empty class name. It returns null when nothing matches or the query
	 * throws.
	 */
	private static String findServiceName(Context context, String action) {
		Intent intent = new Intent();
		intent.setAction(action);
		intent.setPackage(context.getPackageName());
		try {
			List<ResolveInfo> resolveInfoList = context.getPackageManager().queryIntentServices(intent, 0);
			for (ResolveInfo info : resolveInfoList) {
				if (info.serviceInfo != null && !TextUtils.isEmpty(info.serviceInfo.name)) {
					return info.serviceInfo.name;
				}
			}
		} catch (Throwable ignored) {
		}

		return null;
	}

	/**
	 * True only when the app's manifest metadata holds a non-empty string under the decoded key. A
	 * missing package, missing metadata or any failure gives false.
	 */
	private static boolean hasAppMetaData(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			if (ai != null && ai.metaData != null) {
				String appId = ai.metaData.getString(StringDecoder.decodeString("").intern());
				return !TextUtils.isEmpty(appId);
			}
		} catch (Throwable ignored) {
		}
		return false;
	}

	/**
	 * Three exclusive cases are checked. With no class, the service class named by
	 * MessageIds.DEFAULT_SERVICE_NAME must resolve. With that same class passed in, it must
	 * resolve. With any other class, it must resolve, and the error log names it. A Class.forName
	 * failure inside the try is caught and also gives false.
	 */
	private static <T extends Service> boolean checkService(String logTag, Context context, Class<T> serviceClz) {
		try {
			if (null == serviceClz && !canResolveService(new Intent(context, Class.forName(MessageIds.DEFAULT_SERVICE_NAME)), context)) {
				Log.e(logTag, StringDecoder.decodeString("").intern());
				return false;
			} else if (null != serviceClz && MessageIds.DEFAULT_SERVICE_NAME.equals(serviceClz.getName())
					&& !canResolveService(new Intent(context, serviceClz), context)) {
				Log.e(logTag, StringDecoder.decodeString("").intern());
				return false;
			} else if (null != serviceClz && !canResolveService(new Intent(context, serviceClz), context)) {
				Log.e(logTag, StringDecoder.decodeString("").intern()
						+ serviceClz.getName() + StringDecoder.decodeString("").intern());
				return false;
			}

			if (null != serviceClz) {
				Class.forName(serviceClz.getName());
			}
		} catch (Throwable e) {
			Log.e(TAG, e.toString());
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + e.toString());
			return false;
		}

		return true;
	}

	/**
	 * Any non-empty list of matching activities counts as resolvable. A null intent or context, or
	 * a failing query, gives false.
	 */
	public static boolean canResolveActivity(Intent intent, Context context) {
		if (intent == null || context == null) {
			return false;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(intent, 0);
			if (resolveInfoList != null && resolveInfoList.size() > 0) {
				return true;
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * The intent is not null-checked here. A null intent that makes the query throw is caught,
	 * logged and reported as false.
	 */
	public static boolean canResolveService(Intent intent, Context context) {
		if (context == null) {
			return false;
		}

		try {
			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
			return resolveInfoList != null && resolveInfoList.size() > 0;
		} catch (Throwable e) {
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + e.toString());
		}

		return false;
	}

	/**
	 * Reads PushConfig.appContext, so that must be set. If it is null, the resulting exception is
	 * caught and the method returns false.
	 */
	public static boolean hasLaunchIntent(String packageName) {
		try {
			Intent intent = PushConfig.appContext.getPackageManager().getLaunchIntentForPackage(packageName);
			return intent != null;
		} catch (Exception ignored) {
		}

		return false;
	}

	/**
	 * Passes only when the activity resolves and its manifest theme is exactly
	 * Theme_Translucent_NoTitleBar. Each failing case logs its own message before returning false.
	 */
	public static boolean isActivityRegistered(Context context, Class clz) {
		try {
			if (context == null) {
				Log.e(TAG, StringDecoder.decodeString("").intern());
				return false;
			}

			PackageManager packageManager = context.getPackageManager();
			List<ResolveInfo> resolveInfoList = packageManager.queryIntentActivities(new Intent(context, clz), 0);
			if (resolveInfoList == null || resolveInfoList.size() <= 0) {
				Log.e(TAG, new StringBuilder(StringDecoder.decodeString("").intern()).append(clz.getName())
						.append(StringDecoder.decodeString("").intern()).toString());
				return false;
			}

			ComponentName actName = new ComponentName(context.getPackageName(), clz.getName());
			ActivityInfo actInfo = packageManager.getActivityInfo(actName, PackageManager.GET_META_DATA);
			if (actInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
				Log.e(TAG, clz.getName() + StringDecoder.decodeString("").intern());
				return false;
			}

			return true;
		} catch (Throwable e) {
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + e.toString());
		}

		return false;
	}

	/**
	 * 解析依赖关系，存在无法消解的依赖（如循环依赖）时返回 true
	 */
	public static boolean parseDependencies(JSONObject root) {
		// The keys and type values below are decoded once per call and compared by equals.
		String fourthTypeExtraKey = StringDecoder.decodeString("").intern();
		String fifthTypeKey = StringDecoder.decodeString("").intern();
		String thirdTypeExtraKey = StringDecoder.decodeString("").intern();
		String fourthTypeKey = StringDecoder.decodeString("").intern();
		String thirdTypeKey = StringDecoder.decodeString("").intern();
		String secondTypeKey = StringDecoder.decodeString("").intern();
		String listKey = StringDecoder.decodeString("").intern();
		String typeKey = StringDecoder.decodeString("").intern();
		String nameKey = StringDecoder.decodeString("").intern();

		// First pass builds one node per entry. An entry without the name key is skipped, and so
		// is one without the type key, because put sits inside that branch. Such entries take no
		// part in the check.
		try {
			JSONObject entry;
			String depend;
			DependencyNode node;
			Map<String, DependencyNode> dAll = new HashMap<>();
			JSONArray dependencies = root.getJSONArray(StringDecoder.decodeString("").intern());
			for (int i = 0; i < dependencies.length(); i++) {
				entry = (JSONObject) dependencies.get(i);
				node = new DependencyNode();
				if (entry.has(nameKey)) {
					//key重复
					if (dAll.containsKey(entry.getString(nameKey))) {
						return true;
					} else {
						node.name = entry.getString(nameKey);
						ArrayList<String> toAdd = new ArrayList<>();
						if (entry.has(typeKey)) {
							depend = entry.getString(typeKey);
							// The type value picks which keys supply dependency names. Keys an
							// entry lacks are skipped, and a type equal to the last decoded value
							// adds none.
							boolean isListType = StringDecoder.decodeString("").intern().equals(depend);
							String valueKey = StringDecoder.decodeString("").intern();
							if (isListType) {
								if (entry.has(listKey)) {
									JSONArray interList = entry.getJSONArray(listKey);
									for (int j = 0; j < interList.length(); j++) {
										if (((JSONObject) interList.get(j)).has(valueKey)) {
											toAdd.add(((JSONObject) interList.get(j)).getString(valueKey));
										}
									}
								}
								if (entry.has(valueKey)) {
									toAdd.add(entry.getString(valueKey));
								}
							} else if (StringDecoder.decodeString("").intern().equals(depend)) {
								if (entry.has(secondTypeKey)) {
									toAdd.add(entry.getString(secondTypeKey));
								}
								if (entry.has(valueKey)) {
									toAdd.add(entry.getString(valueKey));
								}
							} else if (StringDecoder.decodeString("").intern().equals(depend)) {
								if (entry.has(thirdTypeKey)) {
									toAdd.add(entry.getString(thirdTypeKey));
								}
								if (entry.has(thirdTypeExtraKey)) {
									toAdd.add(entry.getString(thirdTypeExtraKey));
								}
							} else if (StringDecoder.decodeString("").intern().equals(depend)) {
								if (entry.has(fourthTypeKey)) {
									toAdd.add(entry.getString(fourthTypeKey));
								}
								if (entry.has(fourthTypeExtraKey)) {
									toAdd.add(entry.getString(fourthTypeExtraKey));
								}
								if (entry.has(valueKey)) {
									toAdd.add(entry.getString(valueKey));
								}
							} else if (StringDecoder.decodeString("").intern().equals(depend)) {
								if (entry.has(fifthTypeKey)) {
									toAdd.add(entry.getString(fifthTypeKey));
								}
								if (entry.has(valueKey)) {
									toAdd.add(entry.getString(valueKey));
								}
							} else if (!StringDecoder.decodeString("").intern().equals(depend)) {
								if (entry.has(valueKey)) {
									toAdd.add(entry.getString(valueKey));
								}
							}

							// Every stored node gets a non-null list, even an empty one.
							// removeWithDependents relies on this when it iterates dependencies.
							node.dependencies = toAdd;
							dAll.put(node.name, node);
						}
					}
				}
			}

			// Second pass: each reference to a known name raises that node's refCount, and
			// referenced nodes leave this list. What remains are roots that nothing depends on.
			// Names with no matching entry are ignored.
			List<DependencyNode> toFindNoDepends = new ArrayList<>(dAll.values());

			Iterator<Map.Entry<String, DependencyNode>> it = dAll.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<String, DependencyNode> e = it.next();
				List<String> owns;
				if ((owns = e.getValue().dependencies) != null) {
					Iterator depend1 = owns.iterator();

					while (depend1.hasNext()) {
						String noDepend = (String) depend1.next();
						DependencyNode dTemp = dAll.get(noDepend);
						if (dTemp != null) {
							++dTemp.refCount;
							if (toFindNoDepends.contains(dTemp)) {
								toFindNoDepends.remove(dTemp);
							}
						}
					}
				}
			}

			// Removing each root cascades through nodes whose refCount drops to zero. For A→B: B
			// has refCount 1 and the roots are [A]. Removing A drops B to 0, so B goes too and the
			// map ends empty, giving false. For A→B and B→A there are no roots, so two nodes stay
			// and the result is true. A node listing itself also stays.
			Iterator it1 = toFindNoDepends.iterator();

			while (it1.hasNext()) {
				DependencyNode dTemp1 = (DependencyNode) it1.next();
				removeWithDependents(dAll, dTemp1.name);
			}

			if (dAll.size() > 0) {
				DebugLog.log(TAG + StringDecoder.decodeString("").intern());
				return true;
			} else {
				return false;
			}
		} catch (Throwable e) {
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + e.toString());
			// A malformed document, such as a wrong JSON type or a missing array, reports false
			// rather than unresolvable.
			return false;
		}
	}

	/**
	 * On API 24 and up, a no-argument method is looked up and invoked on NotificationManager, and
	 * its Boolean is returned.
	 */
	public static boolean isAppNotificationAllowed(Context context) {
		try {
			if (Build.VERSION.SDK_INT >= 24) {
				NotificationManager nm = (NotificationManager) context.getSystemService(
						StringDecoder.decodeString("").intern());
				Method method = NotificationManager.class.getDeclaredMethod(StringDecoder.decodeString("").intern());
				return (Boolean) method.invoke(nm);
			} else if (Build.VERSION.SDK_INT >= 19) {
				AppOpsManager appOps = (AppOpsManager) context.getSystemService(StringDecoder.decodeString("").intern());
				ApplicationInfo appInfo = context.getApplicationInfo();
				String pkg = context.getApplicationContext().getPackageName();
				int uid = appInfo.uid;
				Class appOpsClass = Class.forName(AppOpsManager.class.getName());
				Method checkOpNoThrowMethod = appOpsClass.getMethod(StringDecoder.decodeString("").intern(), Integer.TYPE, Integer.TYPE, String.class);
				Field opPostNotificationValue = appOpsClass.getDeclaredField(StringDecoder.decodeString("").intern());
				int value = (int) opPostNotificationValue.get(Integer.class);
				return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == 0);
			}
		} catch (Throwable ignored) {
		}
		return true;
	}

	/**
	 * 判断通知时间是否在免打扰时段内
	 */
	public static boolean inQuietHours(long timestamp) {
		// A zero duration turns quiet hours off. The hour comes from the default time zone.
		if (SdkConfig.silentDuration == 0) {
			return false;
		}

		Date inputTime = new Date(timestamp);
		Calendar cal = Calendar.getInstance();
		cal.setTime(inputTime);
		int hourOfInputTime = cal.get(Calendar.HOUR_OF_DAY);

		int quiteBeginTime = SdkConfig.silentStartHour;
		// The end hour wraps past midnight. Start 22 with duration 8 gives end 6, so begin > end
		// and hours 0–5 and 22–23 are quiet. Start 9 with duration 3 gives hours 9–11. A duration
		// of 24 makes begin equal end, and neither branch matches, so it returns false.
		int quiteEndTime = quiteBeginTime + SdkConfig.silentDuration;
		if (quiteEndTime >= 24) {
			quiteEndTime -= 24;
		}

		if (quiteBeginTime < quiteEndTime) {
			if (hourOfInputTime >= quiteBeginTime && hourOfInputTime < quiteEndTime) {
				return true;
			}
		} else if (quiteBeginTime > quiteEndTime) {
			if (hourOfInputTime >= 0 && hourOfInputTime < quiteEndTime) {
				return true;
			}
			if (hourOfInputTime >= quiteBeginTime && hourOfInputTime < 24) {
				return true;
			}
		}

		return false;
	}

	public static boolean isDebuggable(Context context) {
		// Only the first caller's context decides the cached value until cleanup clears it.
		if (debuggableCache == null) {
			debuggableCache = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0 ?
					Integer.valueOf(1) : Integer.valueOf(-1);
		}

		return debuggableCache.intValue() > 0;
	}

	/**
	 * Prefixes come from SdkConfig.packagePrefixes, split by a decoded regex separator. The first
	 * prefix the package name starts with returns true. A null package name throws inside the try
	 * and yields false.
	 */
	public static boolean startsWithWhitelisted(String packageName) {
		try {
			if (!TextUtils.isEmpty(SdkConfig.packagePrefixes)
					&& !StringDecoder.decodeString("").intern().equals(SdkConfig.packagePrefixes)) {
				List<String> prefixList = Arrays.asList(SdkConfig.packagePrefixes.split(StringDecoder.decodeString("").intern()));
				// A value made only of separators splits into an empty array. An empty segment
				// between two adjacent separators is the empty string, which every package name
				// starts with.
				if (prefixList.isEmpty()) {
					return false;
				}

				for (String prefix : prefixList) {
					if (packageName.startsWith(prefix)) {
						return true;
					}
				}
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * Works like startsWithWhitelisted, but tests substring containment of each configured
	 * keyword. Empty content or keyword config returns false.
	 */
	public static boolean containsAnyKeyword(String content) {
		try {
			if (!TextUtils.isEmpty(content)
					&& !TextUtils.isEmpty(SdkConfig.keywords)
					&& !StringDecoder.decodeString("").intern().equals(SdkConfig.keywords)) {
				List<String> keywordList = new ArrayList<>();
				keywordList.addAll(Arrays.asList(SdkConfig.keywords.split(StringDecoder.decodeString("").intern())));
				if (keywordList.isEmpty()) {
					return false;
				}

				for (String keyword : keywordList) {
					if (content.contains(keyword)) {
						return true;
					}
				}
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * 当前时间是否已超过配置的过期时间
	 */
	public static boolean isExpired() {
		return (System.currentTimeMillis() > SdkConfig.expireTime);
	}

	/**
	 * 判断当前设备品牌及系统版本是否命中配置的规则
	 */
	public static boolean matchesBrandVersion() {
		// Each rule is a brand, a delimiter, then "min<comma>max" SDK bounds, both inclusive.
		// Brand "X" with bounds 23 and 28 matches a device branded "x" on SDK 23 to 28. A rule
		// lacking either delimiter, or not splitting into exactly two numbers, is skipped.
		String comma = StringDecoder.decodeString("").intern();
		String brandDelimiter = StringDecoder.decodeString("").intern();
		String s = SdkConfig.brandVersionRules;
		if (TextUtils.isEmpty(s)) {
			return false;
		}

		try {
			String[] strArray = s.split(StringDecoder.decodeString("").intern());
			for (String ss : strArray) {
				if (!ss.contains(brandDelimiter) || !ss.contains(comma)) {
					continue;
				}

				String brand = ss.substring(0, ss.indexOf(brandDelimiter));
				String bvRx = ss.substring(ss.indexOf(brandDelimiter) + 1);
				String[] brandVersions = bvRx.split(comma);
				if (brandVersions.length == 2) {
					int min = Integer.parseInt(brandVersions[0]);
					int max = Integer.parseInt(brandVersions[1]);
					if (Build.BRAND.equalsIgnoreCase(brand)
							&& Build.VERSION.SDK_INT >= min
							&& Build.VERSION.SDK_INT <= max) {
						return true;
					}
				}
			}
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * Each rule splits into exactly four fields: brand, minimum SDK, ROM rule and a pair of
	 * boolean flags. The first rule that matches brand (ignoring case), SDK ≥ minimum and the ROM
	 * test decides the result through evaluateCondition with the caller's condition.
	 */
	public static boolean checkBrandRules(String rule) {
		String separator = StringDecoder.decodeString("").intern();

		try {
			if (!TextUtils.isEmpty(SdkConfig.brandRules)
					&& !StringDecoder.decodeString("").intern().equalsIgnoreCase(SdkConfig.brandRules)) {
				String[] rules = SdkConfig.brandRules.split(StringDecoder.decodeString("").intern());
				if (rules.length > 0) {
					String brand = Build.BRAND;
					int sdkInt = Build.VERSION.SDK_INT;
					String romName = DeviceInfo.getRomName().toLowerCase();

					for (String rx : rules) {
						String[] rxx = rx.split(StringDecoder.decodeString("").intern());
						if (rxx.length != 4) {
							continue;
						}

						String ruleBrand = rxx[0];
						int minSdk = Integer.parseInt(rxx[1]);
						String romRule = rxx[2];
						String[] flags = rxx[3].split(separator);

						if (!brand.equalsIgnoreCase(ruleBrand) || sdkInt < minSdk || flags.length != 2) {
							continue;
						}

						// Boolean.parseBoolean treats anything except "true", ignoring case, as
						// false.
						boolean aB = Boolean.parseBoolean(flags[0]);
						boolean cnB = Boolean.parseBoolean(flags[1]);
						// A ROM rule equal to the decoded value matches any ROM. Otherwise the
						// device ROM name, lowercased, must contain one of the separated
						// fragments, also lowercased.
						if (StringDecoder.decodeString("").intern().equals(romRule)) {
							return evaluateCondition(aB, cnB, rule);
						} else {
							String[] against = romRule.split(separator);
							if (against.length > 0) {
								for (String ro : against) {
									if (romName.contains(ro.toLowerCase())) {
										return evaluateCondition(aB, cnB, rule);
									}
								}
							}
						}
					}
				}
			}

			// Reached when the config is empty, equals the decoded value, or no rule matched. All
			// these allow. Any exception during parsing returns false instead.
			return true;
		} catch (Throwable ignored) {
		}

		return false;
	}

	/**
	 * Maps a condition name to one of the flags or a combination of them. Two names both give left
	 * && right. An empty or unknown condition gives false.
	 */
	private static boolean evaluateCondition(boolean left, boolean right, String condition) {
		if (TextUtils.isEmpty(condition)) {
			return false;
		}

		if (condition.equals(StringDecoder.decodeString("").intern())) {
			return left;
		}
		if (condition.equals(StringDecoder.decodeString("").intern())) {
			return left && right;
		}
		if (condition.equals(StringDecoder.decodeString("").intern())) {
			return left || right;
		}
		if (condition.equals(StringDecoder.decodeString("").intern())) {
			return left && right;
		}
		if (condition.equals(StringDecoder.decodeString("").intern())) {
			return right;
		}

		return false;
	}

	/**
	 * True once the current time is at or past this fixed millisecond timestamp.
	 */
	public static boolean isBeforeCutoff() {
		return System.currentTimeMillis() >= 1182566108138L;
	}

	/**
	 * Invokes the method with token as receiver, which is ignored for a static method. Any
	 * invocation failure counts as non-null, so the caller treats it as a hit.
	 */
	private static boolean invokeReturnsNonNull(Class<?> token, Method probe, String name) {
		try {
			Object res = probe.invoke(token, name);
			return res != null;
		} catch (Exception ignored) {
			return true;
		}
	}

	/**
	 * Looks for the decoded file name inside the app's native library directory. When the file is
	 * missing, a message with its absolute path is forwarded to the log service.
	 */
	private static boolean checkNativeLibrary(Context context) {
		File soPath = new File(context.getApplicationInfo().nativeLibraryDir, StringDecoder.decodeString("").intern());
		if (!soPath.exists()) {
			String msg = new StringBuilder(StringDecoder.decodeString("").intern())
					.append(soPath.getAbsolutePath())
					.append(StringDecoder.decodeString("").intern()).toString();
			LogServiceConnection.getInstance().forward(new StringBuilder(StringDecoder.decodeString("").intern())
					.append(TAG).append(StringDecoder.decodeString("").intern())
					.append(msg).toString());
			return false;
		}

		return true;
	}

	/**
	 * Counts only the active network, not a Wi-Fi link in the background. The ConnectivityManager
	 * is not null-checked here, so a failure propagates; usePrimaryChannel catches it.
	 */
	public static boolean isWifiConnected() {
		ConnectivityManager cm = (ConnectivityManager) PushConfig.appContext.getSystemService(StringDecoder.decodeString("").intern());
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

		boolean connected = activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI;
		return connected;
	}

	public static void updateNetworkState() {
		NetworkInfo.State wifiState = null;

		// detect ConnectivityManager
		ConnectivityManager cm = (ConnectivityManager) PushConfig.appContext.getSystemService(StringDecoder.decodeString("").intern());
		// Looks at the Wi-Fi network itself, not the active one. CONNECTING counts as connected,
		// so PushConfig.wifiState can be 1 before traffic flows.
		wifiState = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();

		// detect wifi state
		if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
			PushConfig.wifiState = 1;
		} else {
			PushConfig.wifiState = 0;
		}
	}

	public static void updateScreenState() {
		PowerManager pm = (PowerManager) PushConfig.appContext.getSystemService(StringDecoder.decodeString("").intern());
		// Stores 1 or 0 so other code can read the screen state without a Context.
		PushConfig.screenState = pm.isScreenOn() ? 1 : 0;
	}

	public static boolean isNetworkConnected() {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) PushConfig.appContext.getSystemService(StringDecoder.decodeString("").intern());
			if (connectivityManager == null) {
				DebugLog.log(TAG + StringDecoder.decodeString("").intern());
				return false;
			}

			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + networkInfo);
			// Only the CONNECTED state counts. The log picks a label for type 0 (TYPE_MOBILE),
			// type 1 (TYPE_WIFI) or anything else.
			if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
				String msg = TAG + (networkInfo.getType() == 0 ? StringDecoder.decodeString("").intern() :
						networkInfo.getType() == 1 ? StringDecoder.decodeString("").intern() : StringDecoder.decodeString("").intern())
						+ StringDecoder.decodeString("").intern();
				DebugLog.log(msg);
				return true;
			} else {
				DebugLog.log(TAG + StringDecoder.decodeString("").intern());
				return false;
			}
		} catch (Throwable e) {
			DebugLog.log(TAG + StringDecoder.decodeString("").intern() + e.toString());
			return false;
		}
	}

	/**
	 * Removes the node, then decrements refCount on each dependency still in the map. One that
	 * reaches zero is removed recursively. A dependency listed twice is decremented twice, which
	 * matches the two increments made when counting.
	 */
	private static void removeWithDependents(Map<String, DependencyNode> srcNode, String key) {
		DependencyNode node = srcNode.get(key);
		srcNode.remove(key);
		Iterator depend = node.dependencies.iterator();

		String noDepend;
		DependencyNode dTemp;
		while (depend.hasNext()) {
			noDepend = (String) depend.next();
			dTemp = srcNode.get(noDepend);
			if (dTemp != null) {
				--dTemp.refCount;
				if (dTemp.refCount == 0) {
					removeWithDependents(srcNode, noDepend);
				}
			}
		}
	}

	/**
	 * Returns true only when no listed package is installed, no listed name makes the reflective
	 * lookup return non-null or fail, and neither list equals the decoded marker. Any exception,
	 * including a null config value reaching split, returns false.
	 */
	public static boolean isHookedEnvironment() {
		String separator = StringDecoder.decodeString("").intern();
		String emptyMarker = StringDecoder.decodeString("").intern();

		try {
			if (emptyMarker.equals(SdkConfig.blockedPackages)) {
				return false;
			}

			// 逐个遍历黑名单包名
			String[] black = SdkConfig.blockedPackages.split(separator);
			for (String s : black) {
				if (isPackageAvailable(s)) {
					return false;
				}
			}

			if (emptyMarker.equals(SdkConfig.blockedNames)) {
				return false;
			}

			// 逐个检查黑名单项
			black = SdkConfig.blockedNames.split(separator);
			// A class loaded by decoded name supplies a public method taking one String. Each
			// blocked name is passed to it through invokeReturnsNonNull.
			Class BVRoot = Class.forName(StringDecoder.decodeString("").intern());
			Method BVGet = BVRoot.getMethod(StringDecoder.decodeString("").intern(), String.class);
			BVGet.setAccessible(true);
			for (String s : black) {
				if (invokeReturnsNonNull(BVRoot, BVGet, s)) {
					return false;
				}
			}

			return true;
		} catch (Throwable ignored) {
			return false;
		}
	}

	/**
	 * getPackageInfo throws NameNotFoundException for a package that is not installed, and that
	 * becomes false.
	 */
	private static boolean isPackageAvailable(String packageName) {
		try {
			PushConfig.appContext.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception ignored) {
		}
		return false;
	}

	/**
	 * Release builds skip every check. In a debuggable build the checks run in order, and the
	 * first failure throws, so later problems surface only after earlier ones are resolved.
	 */
	public static void checkManifest(Context ctx) throws GetuiPushException {
		if (ctx == null) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		ctx = ctx.getApplicationContext();

		if (!isDebuggable(ctx)) {
			return;
		}

		boolean nativeLibOk = checkNativeLibrary(ctx);
		if (!nativeLibOk) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		// At least one of the two decoded metadata keys must be non-empty, and missing metadata
		// also throws. NameNotFoundException for the app's own package is swallowed.
		try {
			ApplicationInfo localApplicationInfo = ctx.getPackageManager().getApplicationInfo(
					ctx.getPackageName(), PackageManager.GET_META_DATA);
			if (null != localApplicationInfo && null != localApplicationInfo.metaData) {
				if (TextUtils.isEmpty(localApplicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))
						&& TextUtils.isEmpty(localApplicationInfo.metaData.getString(StringDecoder.decodeString("").intern()))) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}
			} else {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		PackageManager pm = ctx.getPackageManager();
		// Every checked component's process name must end with this decoded suffix.
		String content = StringDecoder.decodeString("").intern();

		List<ResolveInfo> pushServices = pm.queryIntentServices(
				new Intent(ctx, PushService.class),
				0);
		if (null == pushServices || pushServices.size() == 0) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		} else {
			// Only the first resolved PushService entry is checked here. A null serviceInfo skips
			// the process check.
			ServiceInfo serviceInfo = pushServices.get(0).serviceInfo;
			if (null != serviceInfo && !serviceInfo.processName.endsWith(content)) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}
		}

		ActivityInfo actInfo = null;

		List<ResolveInfo> gActivities = pm.queryIntentActivities(
				new Intent(ctx, GActivity.class),
				0);
		if (null == gActivities || gActivities.size() == 0) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		} else {
			actInfo = gActivities.get(0).activityInfo;
		}

		// The GActivity entry must run in the suffixed process, use Theme_Translucent_NoTitleBar,
		// and be exported.
		if (null != actInfo) {
			if (!actInfo.processName.endsWith(content)) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}

			if (actInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}

			if (!actInfo.exported) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}
		}

		List<ResolveInfo> pushActivities = pm.queryIntentActivities(
				new Intent(ctx, PushActivity.class),
				0);
		if (null == pushActivities || pushActivities.size() == 0) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		} else {
			actInfo = pushActivities.get(0).activityInfo;
		}

		// PushActivity has the same process and theme rules, but no exported check.
		if (null != actInfo) {
			if (!actInfo.processName.endsWith(content)) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}

			if (actInfo.theme != android.R.style.Theme_Translucent_NoTitleBar) {
				throw new GetuiPushException(StringDecoder.decodeString("").intern());
			}
		}

		List<ResolveInfo> pushReceivers = pm.queryBroadcastReceivers(
				new Intent(ctx, PushReceiver.class),
				0);
		if (pushReceivers == null || pushReceivers.size() == 0) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		// Every one of six decoded permission names must appear in requestedPermissions. An empty
		// list throws before any name is checked.
		try {
			PackageInfo localPackageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_PERMISSIONS);
			if (null != localPackageInfo) {
				String[] p = localPackageInfo.requestedPermissions;
				if (null == p || p.length == 0) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				List<String> plist = Arrays.asList(p);
				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}

				if (!plist.contains(StringDecoder.decodeString("").intern())) {
					throw new GetuiPushException(StringDecoder.decodeString("").intern());
				}
			}
		} catch (PackageManager.NameNotFoundException ignored) {
		}

		// The entry from AppInfoHelper for PushService must be exported, in the suffixed process,
		// and declare no permission.
		ServiceInfo info = (ServiceInfo) AppInfoHelper.findServiceInfo(ctx, PushService.class).first;
		if (info == null) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		if (!info.processName.endsWith(content)) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}
		if (!info.exported) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}
		if (!TextUtils.isEmpty(info.permission)) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		info = (ServiceInfo) AppInfoHelper.findServiceInfo(ctx, GTIntentService.class).first;
		if (info == null) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}

		try {
			// The last check only confirms that a class with the decoded name can be loaded.
			Class.forName(StringDecoder.decodeString("").intern());
		} catch (ClassNotFoundException e) {
			throw new GetuiPushException(StringDecoder.decodeString("").intern());
		}
	}

	/** Hosts whose click-feedback links are accepted: the SDK's own domains. */
	public static boolean isTrustedHost(String host) {
		// A host matches a listed domain exactly, or as a subdomain through a leading dot. With
		// domain "example.com", "push.example.com" matches but "badexample.com" does not.
		if (host == null) {
			return false;
		}
		String[] domains = {StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};
		for (String domain : domains) {
			if (host.equals(domain) || host.endsWith("." + domain)) {
				return true;
			}
		}
		return false;
	}

	/** Drops the cached values so they are read again. */
	public static void cleanup() {
		// Only the debuggable flag is cached, so the next isDebuggable call recomputes it from its
		// context.
		debuggableCache = null;
	}

	/** The primary gateway set serves mobile networks; Wi-Fi uses the secondary one. */
	public static boolean usePrimaryChannel() {
		try {
			// Returns true whenever Wi-Fi is not the active network, including when the check
			// itself throws.
			return !isWifiConnected();
		} catch (Throwable e) {
			return true;
		}
	}

	/** The network can carry the push connection. */
	public static boolean isNetworkReady() {
		return isNetworkConnected();
	}

	/** Connecting is allowed: the service is not stopped and the SDK has not expired. */
	public static boolean canConnect() {
		// Both conditions must hold. PushConfig.serviceBlocked is read directly, and expiry is
		// checked against SdkConfig.expireTime.
		return !PushConfig.serviceBlocked && !isExpired();
	}

	/** The user restricted this app's background work (API 28+). */
	public static boolean isBackgroundRestricted() {
		try {
			if (Build.VERSION.SDK_INT >= 28) {
				// Reads PushConfig.context rather than appContext. Below API 28, or if the lookup
				// fails, the method returns false.
				android.app.ActivityManager am = (android.app.ActivityManager) PushConfig.context
						.getSystemService(Context.ACTIVITY_SERVICE);
				return am != null && am.isBackgroundRestricted();
			}
		} catch (Throwable ignored) {
			// treated as not restricted
		}
		return false;
	}
}
