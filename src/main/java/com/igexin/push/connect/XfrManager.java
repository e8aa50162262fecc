/*
 * Keeps the gateway addresses for one network type, chosen by the subclass through getType, and
 * gives each address a ConnectionTester in entries, keyed by the address string. The constructor
 * fills entries either from the default list or from a cached JSON record, and it loads the saved
 * counters into stats. refreshIfDue and scheduleEntries submit the testers to a shared thread pool
 * that is created on first use. A result that reaches rankingListener goes to updateXfr, which
 * re-sorts stats, and to scheduleSave, which writes entries to SettingsStore after five quiet
 * seconds. entryLock guards entries, xfrLock guards xfrs, and isMainNetwork picks which stored
 * slot each save writes.
 */
package com.igexin.push.connect;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.log.DebugLog;
import com.igexin.base.util.net.AddressParser;
import com.igexin.push.config.SDKUrlConfig;
import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.core.cache.SettingsStore;
import com.igexin.push.state.PushStateManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 链接服务器及管理
 */
public abstract class XfrManager {
	private static final String logTag = StringDecoder.decodeString("").intern() + XfrManager.class.getName();

	/**
	 * Insertion-ordered map, so refreshEntries can reuse testers by position. Every access in this
	 * class holds entryLock.
	 */
	protected final Map<String, ConnectionTester> entries = new LinkedHashMap<String, ConnectionTester>();
	/**
	 * Address records keyed by address string. updateXfr and clearXfrCache write it under xfrLock;
	 * loadXfrArray fills it while the constructor runs.
	 */
	protected final Map<String, AddressInfo> xfrs = new HashMap<String, AddressInfo>();
	private final Object xfrLock = new Object();
	private final Object entryLock = new Object();
	/**
	 * Holds the ordered address list and the counters. setXfrs replaces the list, and updateXfr
	 * re-sorts it under stats.lock.
	 */
	protected XfrStats stats = new XfrStats();
	/**
	 * Wall-clock milliseconds of the last probe round, save or cached load. It is zero after
	 * useDefaultXfrs, so the next refreshIfDue measures from the epoch and finds a refresh due.
	 */
	protected long lastUpdateTime;

	/**
	 * Created once by scheduleSave on its own HandlerThread; every debounced save runs on that
	 * thread.
	 */
	private Handler handler;

	/**
	 * 返回网关类型
	 * 
	 * @see XfrConfig.Type
	 * @return
	 */
	abstract public int getType();

	/**
	 * 创建连接测试参数对象
	 * 
	 * @return
	 */
	abstract public ConnectListener createParams();

	/**
	 * 创建网关管理器并加载缓存数据
	 * @param xfrsJson 网关缓存记录信息
	 * @param statsJson 网关状态信息
	 */
	public XfrManager(String xfrsJson, String statsJson) {
		// With a single configured gateway, neither cached string is read, so stats keep their
		// initial values.
		if (!SDKUrlConfig.hasMultipleXfr()) {
			useDefaultXfrs();
		} else {
			loadFromCache(xfrsJson);
			loadStats(statsJson);
		}
	}

	/**
	 * 根据距离最后一次刷新的时间间隔，刷新网关记录信息<br>
	 * 如果距离最后一次刷新的时间间隔已经超过或者接近一滚短周期网关检测的时间，立即进行刷新<br>
	 * 否则，安排在{@link KeepAliveTask}周期起始位置进行刷新
	 */
	public final void refreshIfDue() {
		boolean due;
		// abs keeps the interval non-negative even if the clock has moved back behind
		// lastUpdateTime.
		long interval = Math.abs(System.currentTimeMillis() - lastUpdateTime);
		// With a refresh interval R, a refresh is due once the elapsed time reaches 2R minus 3600
		// ms. Setting running here stops later calls from also scheduling an alarm.
		if (interval >= XfrConfig.REFRESH_INTERVAL * 2 - 3600) {
			due = true;
			DebugLog.log(logTag + StringDecoder.decodeString("").intern() + XfrConfig.REFRESH_INTERVAL / 1000 + StringDecoder.decodeString("").intern());
			KeepAliveTask.running.set(true);
		} else {
			due = false;
			// getAndSet lets only the first caller that is not due schedule the KeepAliveTask
			// alarm while the flag stays set.
			if (!KeepAliveTask.running.getAndSet(true)) {
				// The delay is the distance to one interval. If elapsed is R minus 1000 ms, the
				// alarm fires in 1000 ms; if elapsed is already past R but below the due
				// threshold, abs turns the overrun into the delay.
				long alarm = Math.abs(XfrConfig.REFRESH_INTERVAL - interval);
				KeepAliveTask.getInstance().schedule(alarm, TimeUnit.MILLISECONDS);
				DebugLog.log(logTag + StringDecoder.decodeString("").intern() + alarm);
			}
		}
		if (due) {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());
			scheduleEntries();
		} else {
			DebugLog.log(logTag + StringDecoder.decodeString("").intern());
		}
	}

	/**
	 * 终止所有连接测试
	 */
	public final void resetEntries() {
		synchronized (entryLock) {
			// Each tester loses its listener first and is then stopped. scheduleEntries installs a
			// fresh listener before it submits a tester again.
			for (Map.Entry<String, ConnectionTester> entry : entries.entrySet()) {
				entry.getValue().setListener(null);
				entry.getValue().stop();
			}
		}
	}

	/**
	 * 终止所有连接测试，清理网关缓存记录信息，并以默认地址重建连接测试
	 */
	public final void refreshEntries() {
		resetEntries();

		clearXfrCache();

		List<String> sList = getDefaultXfrs();

		synchronized (entryLock) {

			int eSize = entries.size();
			// If the default list is shorter than entries, the oldest surplus testers are detached
			// and dropped. For example, 5 entries and 3 defaults remove the first 2.
			if (sList.size() < eSize) {
				int diff = eSize - sList.size();
				int i = 0;
				for (Iterator<Entry<String, ConnectionTester>> iterator = entries.entrySet().iterator(); iterator.hasNext() && i < diff; i++) {
					iterator.next().getValue().detach();
					iterator.remove();
				}
			}

			// The surviving testers are copied before the map is cleared so they can be matched by
			// index. With 5 entries and 3 defaults, all 3 are reused. With 2 entries and 4
			// defaults, 2 are reused and 2 come from addEntry, which re-enters entryLock.
			List<ConnectionTester> ctList = new ArrayList<ConnectionTester>(entries.values());
			entries.clear();
			List<AddressInfo> minIps = new ArrayList<AddressInfo>();
			for (int i = 0; i < sList.size(); i++) {
				AddressInfo xfr = new AddressInfo();
				String domainName = sList.get(i);
				String[] addrs = AddressParser.parse(domainName);
				xfr.setAddress(sList.get(i));
				// The third element from AddressParser.parse is read as the port. A non-numeric
				// value throws NumberFormatException out of the method.
				xfr.port = Integer.parseInt(addrs[2]);
				if (i < eSize) {
					ConnectionTester ct = ctList.get(i);
					ct.address = xfr;
					entries.put(xfr.getAddress(), ct);
				} else {
					addEntry(xfr);
				}
				minIps.add(xfr);
			}
			stats.setXfrs(minIps);
		}
	}

	/**
	 * 终止所有连接测试，删除本地网关记录信息，并使用默认网关列表中的第一个地址
	 */
	public final void resetToDefault() {
		resetEntries();

		clearXfrCache();

		List<String> sList = getDefaultXfrs();

		synchronized (entryLock) {
			for (Entry<String, ConnectionTester> entry : entries.entrySet()) {
				// Every tester is detached and none is recreated, so later probe rounds find no
				// entries. Only the first default address goes into stats, and an empty default
				// list throws at get(0).
				entry.getValue().detach();
			}

			entries.clear();

			List<AddressInfo> defaultXfrs = new ArrayList<AddressInfo>();
			AddressInfo xfr = new AddressInfo();

			String domainName = sList.get(0);
			String[] addrs = AddressParser.parse(domainName);
			xfr.setAddress(sList.get(0));
			xfr.port = Integer.parseInt(addrs[2]);
			defaultXfrs.add(xfr);

			stats.setXfrs(defaultXfrs);
			defaultXfrs.clear();
		}
	}

	/**
	 * 开始进行所有网址的连接测试
	 */
	public final void scheduleEntries() {
		// The timestamp is taken before the probes start, so refreshIfDue measures from the start
		// of the round.
		lastUpdateTime = System.currentTimeMillis();
		synchronized (entryLock) {
			for (Entry<String, ConnectionTester> entry : entries.entrySet()) {
				// Each round gives every tester a new listener and resets its address record
				// before measuring again.
				entry.getValue().setListener(createParams());
				if (entry.getValue().address != null) {
					entry.getValue().address.reset();
				}
				ConnectionTester tester = entry.getValue();
				// 提交连接测试任务，线程池按需创建
				synchronized (ConnectListener.class) {
					if (tester.listener != null) {
						if (ConnectionTester.executor == null) {
							// The pool has no core threads, at most 12 threads, and a 60 s idle
							// timeout. A SynchronousQueue holds nothing, so a 13th concurrent
							// submission is rejected by the default policy.
							ConnectionTester.executor = new ThreadPoolExecutor(0, 12, 60L, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
						}
						tester.future = ConnectionTester.executor.submit(new ConnectionTester.TestTask(tester));
					}
				}
			}
		}
	}

	/**
	 * 保存已经成功连接网关到数据库
	 */
	public final synchronized void saveToCache() {
		// Saving counts as an update, so refreshIfDue measures from the moment of the save.
		lastUpdateTime = System.currentTimeMillis();
		JSONObject xs = new JSONObject();
		JSONArray arr = new JSONArray();
		synchronized (entryLock) {
			try {
				// The record holds the update time plus an array with one JSON object per tester
				// address, in insertion order. Addresses whose toJson returns null are left out.
				xs.put(StringDecoder.decodeString("").intern(), lastUpdateTime);
				xs.put(StringDecoder.decodeString("").intern(), arr);

				for (Entry<String, ConnectionTester> entry : entries.entrySet()) {
					JSONObject json = entry.getValue().address.toJson();
					if (json != null) {
						arr.put(json);
					}
				}
			} catch (Exception e) {
			}
		}

		// The object is empty only if the first put failed. The main type and the other type write
		// separate slots through the boolean argument.
		if (xs.length() > 0) {
			if (isMainNetwork()) {
				SettingsStore.getInstance().setOptionalKey2(xs.toString(), true);
			} else {
				SettingsStore.getInstance().setOptionalKey2(xs.toString(), false);
			}
		}
	}

	/**
	 * 把连接诊断后的地址信息缓存到数据库中<br>
	 * 在5秒内未再执行后续修改，才进行对数据库进行读写<br>
	 */
	public final void scheduleSave() {
		// The handler thread is created at most once per manager, and the class lock guards that
		// creation.
		synchronized (XfrManager.class) {
			if (handler == null) {
				HandlerThread ht = new HandlerThread(StringDecoder.decodeString("").intern());
				ht.start();
				handler = new Handler(ht.getLooper());
			}
		}

		// Removing the pending callback with the same token is the debounce. A burst of probe
		// results therefore produces one save, five seconds of uptime after the last result.
		handler.removeCallbacksAndMessages(StringDecoder.decodeString("").intern());
		handler.postAtTime(new Runnable() {
			@Override
			public final void run() {
				// Throwables are swallowed so that a failing save cannot end the handler thread.
				try {
					saveToCache();
				} catch (Throwable t) {
				}
			}
		}, StringDecoder.decodeString("").intern(), SystemClock.uptimeMillis() + 5 * 1000);
	}

	/**
	 * 根据网络类型，将缓存的本地网关记录信息或者默认网关记录信息
	 * <br/>添加到网关连接测试管理器中
	 * @param xfrsJson 网关缓存记录信息
	 * @see SDKUrlConfig#getDefaultXfrList()
	 */
	private void loadFromCache(String xfrsJson) {
		if (TextUtils.isEmpty(xfrsJson)) { // 缓存为空，使用默认
			useDefaultXfrs();
			return;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(xfrsJson);
		} catch (JSONException ignore) { // 遇到非JSON格式字串直接忽略
		}

		if (jsonObject == null || jsonObject.length() == 0) {
			useDefaultXfrs();
			return;
		}

		String lastRefreshKey = StringDecoder.decodeString("").intern();
		if (jsonObject.has(lastRefreshKey)) {
			try {
				// A stored time of the wrong type leaves lastUpdateTime at its previous value.
				lastUpdateTime = jsonObject.getLong(lastRefreshKey);
			} catch (JSONException ignore) { // 若运行异常忽略
			}
		}

		long interval = Math.abs(System.currentTimeMillis() - lastUpdateTime);
		// Only a record younger than one interval is used. A record without a time leaves
		// lastUpdateTime at 0, so the interval spans the whole epoch and the defaults are used.
		if (interval < XfrConfig.REFRESH_INTERVAL) { // 数据库中的时间间隔在时间范围内之内
			String xfrKey = StringDecoder.decodeString("").intern();
			JSONArray array = null;

			if (jsonObject.has(xfrKey)) {
				try {
					array = jsonObject.getJSONArray(xfrKey);
				} catch (JSONException ignore) { // 若运行异常忽略
				}
			}

			if (array == null || array.length() == 0) {
				useDefaultXfrs();
				return;
			}

			// parseXfrNames stops at the first malformed element, so it can return fewer names
			// than the array holds.
			List<String> dXfrs = parseXfrNames(array);
			if (dXfrs.isEmpty()) {
				useDefaultXfrs(); // 如果jsonArray中的名称为空，使用默认
				return;
			}

			// 默认网关地址
			List<String> defaultNetworking = SDKUrlConfig.getDefaultXfrList();
			List<String> xfrsDB = new ArrayList<String>(defaultNetworking);
			//求交集
			xfrsDB.retainAll(dXfrs);

			// The cache is used only if every cached name is in the default list. Defaults [a,b,c]
			// with cache [a,b] keep [a,b], size 2 equals 2, so the cache is used. Cache [a,d]
			// keeps [a], size 1 differs from 2, so the defaults are used. Cache [a,a] keeps [a],
			// which also differs.
			if (xfrsDB.size() == dXfrs.size()) {// 数据相等，可以使用从数据库中读到的地址
				DebugLog.log(logTag + StringDecoder.decodeString("").intern());
				loadXfrArray(array);
			} else {// 若长度不同，则进行地址替换
				DebugLog.log(logTag + StringDecoder.decodeString("").intern());
				xfrsDB.clear();
				defaultNetworking.clear();
				dXfrs.clear();
				useDefaultXfrs();
			}
		} else { // 数据库里的数据超时，使用默认地址
			useDefaultXfrs();
		}
	}

	/**
	 * 根据网络类型，使用默认网关信息
	 * @see XfrConfig.Type
	 * @see SDKUrlConfig#getDefaultXfrList()
	 */
	private void useDefaultXfrs() {
		// Resetting to zero makes the next refreshIfDue start a probe round at once.
		lastUpdateTime = 0;
		// Overwrites the cached address record in this type's slot, the slot saveToCache writes,
		// but only when the PushConfig key checked for that type is non-null.
		if (isMainNetwork()) {
			if (PushConfig.secondaryKeyAlt != null) {
				SettingsStore.getInstance().setOptionalKey2(StringDecoder.decodeString("").intern(), true);
			}
		} else {
			if (PushConfig.secondaryKey != null) {
				SettingsStore.getInstance().setOptionalKey2(StringDecoder.decodeString("").intern(), false);
			}
		}

		List<String> sList = getDefaultXfrs();
		List<AddressInfo> defaultXfrs = new ArrayList<AddressInfo>();
		for (String name : sList) {
			AddressInfo xfr = new AddressInfo(name, Integer.parseInt(AddressParser.parse(name)[2]));
			//如果地址大于1个，那么加入到ConnectionTester中进行比较
			if (sList.size() > 1) {
				addEntry(xfr);
			}
			defaultXfrs.add(xfr);
		}
		stats.setXfrs(defaultXfrs);
		sList.clear();
	}

	/**
	 * 获取默认网关记录信息
	 * @see SDKUrlConfig#getDefaultXfrList()
	 */
	private static List<String> getDefaultXfrs() {
		return SDKUrlConfig.getDefaultXfrList();
	}

	/**
	 * 把网址加入到网关管理器中{@link #entries}
	 * @param xfr 地址
	 */
	private void addEntry(AddressInfo xfr) {
		ConnectionTester ct = new ConnectionTester();
		// Testers for the STANDBY type start out marked connected.
		ct.connected = getType() == XfrConfig.Type.STANDBY;
		ct.setListener(createParams());
		ct.address = xfr;
		synchronized (entryLock) {
			entries.put(xfr.getAddress(), ct);
		}
	}

	/**
	 * 获取数据库中的缓存加入到保存器里
	 * @param array JSON网关缓存信息
	 */
	private void loadXfrArray(JSONArray array) {
		String expiredKey = StringDecoder.decodeString("").intern();
		String timestampKey = StringDecoder.decodeString("").intern();
		String latencyKey = StringDecoder.decodeString("").intern();
		String portKey = StringDecoder.decodeString("").intern();
		String ipKey = StringDecoder.decodeString("").intern();
		String exceptionStr = StringDecoder.decodeString("").intern();
		String addressKey = StringDecoder.decodeString("").intern();
		List<AddressInfo> minIps = new ArrayList<AddressInfo>();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject xfrJson = array.getJSONObject(i);

				AddressInfo xfr = null;
				// An element without the address key leaves xfr null. It then reaches the
				// createXfr branch, where getString throws, so the whole load falls back to the
				// defaults.
				if (xfrJson.has(addressKey)) {
					xfr = new AddressInfo();
					xfr.setAddress(xfrJson.getString(addressKey));

					if (xfrJson.has(portKey)) {
						xfr.port = xfrJson.getInt(portKey);
					}

					if (xfrJson.has(ipKey)) {
						xfr.ip = xfrJson.getString(ipKey);
					}

					if (xfrJson.has(latencyKey)) {
						xfr.latency = xfrJson.getLong(latencyKey);
					}

					if (xfrJson.has(timestampKey)) {
						xfr.timestamp = xfrJson.getLong(timestampKey);
					}

					if (xfrJson.has(expiredKey)) {
						xfr.expired = xfrJson.getBoolean(expiredKey);
					}
				}

				if (xfr != null) {
					// A cached record goes into xfrs and also gets a tester, keeping the latency,
					// ip and expiry values it was saved with.
					xfrs.put(xfr.getAddress(), xfr);
				} else {
					try {
						xfr = createXfr(xfrJson.getString(addressKey));
					} catch (Exception e) {
						DebugLog.log(logTag + exceptionStr + e.toString());
						xfrs.clear();
						useDefaultXfrs();
						return;
					}
				}

				if (xfr != null) {
					addEntry(xfr);
					minIps.add(xfr);
				}
			}
			// stats receives the list only if the loop finishes. An exception caught below leaves
			// the testers added so far in place and stats unchanged.
			stats.setXfrs(minIps);
		} catch (Exception e) {
			DebugLog.log(logTag + exceptionStr + e.toString());
		}
	}

	/**
	 * 获取缓存的网关状态信息
	 * @param statsJson 网关状态信息的JSON格式
	 */
	private void loadStats(String statsJson) {
		if (TextUtils.isEmpty(statsJson)) {
			return;
		}

		JSONObject jsonObject = null;
		try {
			jsonObject = new JSONObject(statsJson);
		} catch (JSONException ignore) { // 遇到非JSON格式字串直接忽略
		}

		if (jsonObject == null || jsonObject.length() == 0) {
			return;
		}

		// Each counter is read on its own, so a malformed value leaves only that field at its
		// previous value.
		String countKey = StringDecoder.decodeString("").intern();
		if (jsonObject.has(countKey)) {
			try {
				stats.connectCount = jsonObject.getInt(countKey);
			} catch (JSONException ignore) { // 遇到运行异常则直接忽略
			}
		}

		String lastConnectedKey = StringDecoder.decodeString("").intern();
		if (jsonObject.has(lastConnectedKey)) {
			try {
				stats.lastConnectedTime = jsonObject.getLong(lastConnectedKey);
			} catch (JSONException ignore) { // 遇到运行异常则直接忽略
			}
		}

		String lastConnectFailedKey = StringDecoder.decodeString("").intern();
		if (jsonObject.has(lastConnectFailedKey)) {
			try {
				stats.lastFailedTime = jsonObject.getLong(lastConnectFailedKey);
			} catch (JSONException ignore) { // 遇到运行异常则直接忽略
			}
		}

		String stateKey = StringDecoder.decodeString("").intern();
		if (jsonObject.has(stateKey)) {
			try {
				stats.state = XfrStats.State.fromValue(jsonObject.getInt(stateKey));
				// A restored TRYING state also sets stats.pending.
				if (stats.state == XfrStats.State.TRYING) {
					stats.pending.set(true);
				}
			} catch (JSONException ignore) { // 遇到运行异常则直接忽略
			}
		}
	}

	/**
	 * 解析JSON格式的网关信息
	 * @param xfrJson   JSON网关缓存信息
	 * @throws JSONException
	 */
	private static AddressInfo parseXfr(JSONObject xfrJson) throws JSONException {
		// Returns null when the address key is absent. Missing optional keys keep the AddressInfo
		// defaults, and a wrongly typed value throws JSONException to the caller.
		AddressInfo xfr = null;

		String addressKey = StringDecoder.decodeString("").intern();
		if (!xfrJson.has(addressKey)) {
			return xfr;
		}

		xfr = new AddressInfo();
		xfr.setAddress(xfrJson.getString(addressKey));

		String portKey = StringDecoder.decodeString("").intern();
		if (xfrJson.has(portKey)) {
			xfr.port = xfrJson.getInt(portKey);
		}

		String ipKey = StringDecoder.decodeString("").intern();
		if (xfrJson.has(ipKey)) {
			xfr.ip = xfrJson.getString(ipKey);
		}

		String latencyKey = StringDecoder.decodeString("").intern();
		if (xfrJson.has(latencyKey)) {
			xfr.latency = xfrJson.getLong(latencyKey);
		}

		String timestampKey = StringDecoder.decodeString("").intern();
		if (xfrJson.has(timestampKey)) {
			xfr.timestamp = xfrJson.getLong(timestampKey);
		}

		String expiredKey = StringDecoder.decodeString("").intern();
		if (xfrJson.has(expiredKey)) {
			xfr.expired = xfrJson.getBoolean(expiredKey);
		}

		return xfr;
	}

	/**
	 * 从给定的网关的JSON格式转换选定集合中的名字
	 * @param array
	 * @return
	 */
	private static List<String> parseXfrNames(JSONArray array) {
		List<String> xfrs = new ArrayList<String>();

		try {
			// Collects the address names in array order. Any failure ends the loop and returns the
			// names gathered so far, which may be none.
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				xfrs.add(obj.getString(StringDecoder.decodeString("").intern()));
			}
		} catch (Exception e) { // 遇到运行异常则直接忽略
		}

		return xfrs;
	}

	/**
	 * 重置默认的发送信息
	 */
	protected static void resetSavedXfr() {
		// Writes the same value to the slots of both network types.
		SettingsStore.getInstance().setOptionalKey2(StringDecoder.decodeString("").intern(), true);
		SettingsStore.getInstance().setOptionalKey2(StringDecoder.decodeString("").intern(), false);
	}

	/**
	 * 返回连接信息
	 * @param address 连接的地址
	 * @return {@link ConnectionTester} 如果存在，如果不存在，则为null
	 */
	protected final ConnectionTester getEntry(String address) {
		synchronized (entryLock) {
			// A linear scan that matches keys with equals; it returns null when no entry has this
			// address.
			for (Entry<String, ConnectionTester> entry : entries.entrySet()) {
				if (entry.getKey().equals(address)) {
					return entry.getValue();
				}
			}
		}
		return null;
	}

	/**
	 * 更新网关缓存记录，并重新排序网关状态中的地址
	 * @param xfr 网关地址信息
	 */
	protected final void updateXfr(AddressInfo xfr) {
		synchronized (xfrLock) {
			xfrs.put(xfr.getAddress(), xfr);
		}
		// A local reference ensures the object that is locked is the same one that is sorted.
		XfrStats current = stats;
		synchronized (current.lock) {
			// The index goes back to 0 so that selection restarts from the head of the re-sorted
			// list, ordered by stats' own comparator.
			current.index = 0;
			Collections.sort(current.entries, current.comparator);
		}
	}

	/**
	 * 创建网关实体
	 * @param address 物理地址
	 * @return
	 */
	private static AddressInfo createXfr(final String address) {
		AddressInfo xfr = new AddressInfo();
		String[] addr = AddressParser.parse(address);
		xfr.setAddress(address);
		xfr.port = Integer.parseInt(addr[2]);
		return xfr;
	}

	/**
	 * 清空网关地址缓存记录<br>
	 * 在下一次刷新网关地址时，会从默认网关列表获取
	 */
	private void clearXfrCache() {
		synchronized (xfrLock) {
			xfrs.clear();
		}
	}

	/**
	 * 判定是否已到刷新网关的时间<br>
	 * 如果距离最后一次刷新已经大于判定周期，标记临时任务<br>
	 * 如果小于判定周期，先查看临时任务是否执行，如果未执行，安排临时任务在KeepAlive中执行
	 * @return boolean值，表示是否刷新的逻辑判定结果
	 */
	private boolean shouldDelayRefresh() {
		boolean due;

		long interval = Math.abs(System.currentTimeMillis() - lastUpdateTime);
		// This is the same due rule as in refreshIfDue: 2R minus 3600 ms. It returns true when a
		// refresh is due.
		if (interval >= XfrConfig.REFRESH_INTERVAL * 2 - 1800 - 1800) {
			due = true;
			DebugLog.log(logTag + StringDecoder.decodeString("").intern() + XfrConfig.REFRESH_INTERVAL / 1000 + StringDecoder.decodeString("").intern());
			KeepAliveTask.running.set(true);
		} else {
			due = false;
			if (!KeepAliveTask.running.getAndSet(true)) {
				long alarm = Math.abs(XfrConfig.REFRESH_INTERVAL - interval);
				KeepAliveTask.getInstance().schedule(alarm, TimeUnit.MILLISECONDS);
				DebugLog.log(logTag + StringDecoder.decodeString("").intern() + alarm);
			}
		}

		return due;
	}

	/**
	 * 判定网关类型是否为主网关类型
	 * @see XfrConfig.Type
	 * @return
	 */
	private boolean isMainNetwork() {
		return getType() == XfrConfig.Type.MAIN;
	}

	/**
	 * 记录网关的使用或者对网关的访问情况
	 */
	protected final synchronized void applyState() {
		DebugLog.log(XfrStats.TAG + StringDecoder.decodeString("").intern() + stats.state);

		// Only TRYING is acted on. It becomes UNAVAILABLE, the client session is told of the
		// gateway change, and the push state is reset; any other state is only logged.
		if (stats.state == XfrStats.State.TRYING) {
			stats.setState(XfrStats.State.UNAVAILABLE);
			ClientSession.Holder.getInstance().handleXfrChange();
			PushStateManager.reset(true);
		}
	}

	/**
	 * 保存网关状态统计信息
	 */
	protected final synchronized void saveConfig() {
		JSONObject xs = new JSONObject();
		try {
			// The four counters are written in order. A failing put stops the sequence, and
			// whatever was added before it is still saved, to the setOptionalKey slot rather than
			// the address slot.
			xs.put(StringDecoder.decodeString("").intern(), stats.connectCount);
			xs.put(StringDecoder.decodeString("").intern(), stats.lastConnectedTime);
			xs.put(StringDecoder.decodeString("").intern(), stats.lastFailedTime);
			xs.put(StringDecoder.decodeString("").intern(), stats.state.value);
		} catch (Exception e) {
		}

		if (xs.length() > 0) {
			if (isMainNetwork()) {
				SettingsStore.getInstance().setOptionalKey(xs.toString(), true);
			} else {
				SettingsStore.getInstance().setOptionalKey(xs.toString(), false);
			}
		}
	}

	private final Comparator<Entry<String, AddressInfo>> entryComparator = new Comparator<Entry<String, AddressInfo>>() {
		@Override
		public int compare(Entry<String, AddressInfo> object1, Entry<String, AddressInfo> object2) {
			// Orders entries by ascending latency. Latencies of 40 and 120 give -80, so the 40
			// entry comes first.
			return (int) (object1.getValue().getLatency() - object2.getValue().getLatency());
		}
	};

	/** The listener of both sets: a reachable gateway is ranked and the list saved; an unreachable one counts as a failure. */
	protected final ConnectListener rankingListener() {
		return new ConnectListener() {
			@Override
			public void onResult(int result, AddressInfo address) {
				// A success re-ranks the address and schedules the debounced save. A failure
				// records the time, may mark the gateway unavailable, and saves the counters at
				// once.
				if (result == ConnectConfig.Result.SUCCESS) {
					updateXfr(address);
					scheduleSave();
				} else {
					stats.lastFailedTime = System.currentTimeMillis();
					applyState();
					saveConfig();
				}
			}
		};
	}

	/** Builds the probes again from the default list. */
	public void reload() {
		refreshEntries();
	}

	/** Stops all probes. */
	public void stop() {
		resetEntries();
	}

	/** The other network type is in use now: stop probing this set. */
	public void deactivate() {
		resetEntries();
	}
}
