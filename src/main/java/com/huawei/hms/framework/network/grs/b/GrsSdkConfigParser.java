/*
 * Parses route-config JSON in three shapes, each method returning 0 on success and -1 on failure:
 * a server answer sets version and expiry on a fresh grsModel, a cached config rebuilds
 * countryGroups, and a local config adds one service per new key to grsModel with its address
 * groups and the country groups built by a(). Every key and log text comes from StringDecoder. The
 * constructor loads the default config through loadAndCheck.
 */
package com.huawei.hms.framework.network.grs.b;

import android.content.Context;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.parser.AbstractGrsParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parses the SDK's own route config (the app's own is GrsJsonParser's). */
public class GrsSdkConfigParser extends AbstractGrsParser {
	public GrsSdkConfigParser(Context context, boolean detailedMode) {
		super();
		this.detailedMode = detailedMode;
		String defaultConfigName = StringDecoder.decodeString("").intern();
		// Only a zero result sets initialized; any other result leaves it untouched and is not
		// reported to the caller.
		int checkResult = this.loadAndCheck(defaultConfigName, context, false);
		if (checkResult == 0) {
			this.initialized = true;
		}
	}

	/**
	 * Checks a server answer shaped as root object, inner object, then version, expiry and
	 * services array, returning 0 only when all are present and the array is non-empty.
	 */
	@Override
	public int parseFromNetwork(String json) {
		// grsModel is replaced before any check, so even a failed parse discards the previous
		// model.
		this.grsModel = new com.huawei.hms.framework.network.grs.local.model.RouteConfig();
		JSONObject rootJsonObj;
		try {
			rootJsonObj = new JSONObject(json);
		} catch (JSONException e) {
			String tag = StringDecoder.decodeString("").intern();
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e);
			return -1;
		}
		String grsRKey = StringDecoder.decodeString("").intern();
		JSONObject grsObj;

		try {
			grsObj = rootJsonObj.getJSONObject(grsRKey);
		} catch (JSONException e2) {
			String tag = StringDecoder.decodeString("").intern();
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e2);
			return -1;
		}
		String grsResponseVersion = StringDecoder.decodeString("").intern();
		String responseVersion;
		try {
			responseVersion = grsObj.getString(grsResponseVersion);
		} catch (JSONException e3) {
			String tag = StringDecoder.decodeString("").intern();
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e3);
			return -1;
		}
		String grsResponseExpire = StringDecoder.decodeString("").intern();
		long responseExpire;
		try {
			responseExpire = grsObj.getLong(grsResponseExpire);
		} catch (JSONException e4) {
			String tag = StringDecoder.decodeString("").intern();
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e4);
			return -1;
		}
		String grsServices = StringDecoder.decodeString("").intern();
		JSONArray jsonArray;
		try {
			jsonArray = grsObj.getJSONArray(grsServices);

			// Version and expiry are stored before the array is checked, so an answer with an
			// empty array returns -1 yet leaves them on the model; the array's entries are not
			// read here.
			this.grsModel.b(responseVersion);
			this.grsModel.a(responseExpire);
			if (null == jsonArray || 0 == jsonArray.length()) {
				return -1;
			}
		} catch (JSONException e5) {
			String tag = StringDecoder.decodeString("").intern();
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e5);
			return -1;
		}
		return 0;
	}

	/**
	 * Builds one country group per key of countryMap from its ip and ports strings and the service
	 * names in the parent-key array, else in the services array; grsParentArray is never read. A
	 * missing field or wrong JSON type is logged and yields an empty list.
	 */
	public List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> a(JSONArray grsParentArray, JSONObject countryMap) {
		String grsParentKey = StringDecoder.decodeString("").intern();
		String tag = StringDecoder.decodeString("").intern();
		// 如果传入的参数为空
		if (null == countryMap || 0 == countryMap.length()) {
			return new ArrayList();
		}
		try {
			List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> countryGroupList = new ArrayList<com.huawei.hms.framework.network.grs.local.model.CountryGroup>(16);
			Iterator<?> it = countryMap.keys();
			while (it.hasNext()) {
				String name = (String) it.next();
				com.huawei.hms.framework.network.grs.local.model.CountryGroup countryGroup = new com.huawei.hms.framework.network.grs.local.model.CountryGroup();
				countryGroup.b(name);
				JSONObject countryGroupObj = countryMap.getJSONObject(name);
				String grsMetadataIP = StringDecoder.decodeString("").intern();
				String ip = countryGroupObj.getString(grsMetadataIP);
				countryGroup.c(ip);
				String grsMetadataPorts = StringDecoder.decodeString("").intern();
				String portsString = countryGroupObj.getString(grsMetadataPorts);
				countryGroup.a(portsString);
				JSONArray serviceList = null;
				boolean hasParentKey = countryGroupObj.has(grsParentKey);
				String grsMetadataServices = StringDecoder.decodeString("").intern();
				if (hasParentKey) {
					serviceList = countryGroupObj.getJSONArray(grsParentKey);
				} else if (countryGroupObj.has(grsMetadataServices)) {
					serviceList = countryGroupObj.getJSONArray(grsMetadataServices);
				} else {
					String method = StringDecoder.decodeString("").intern();
					Logger.w(tag, method);
				}
				// A HashSet drops repeated names and does not keep array order: ["a","b","a"]
				// gives the group {a, b}.
				Set servicesSets = new HashSet(16);
				// Returns an empty list at once, dropping groups already built for earlier keys,
				// rather than skipping only this one.
				if (null == serviceList || 0 == serviceList.length()) {
					return new ArrayList();
				}

				for (int i = 0; i < serviceList.length(); i++) {
					servicesSets.add((String) serviceList.get(i));
				}
				countryGroup.a(servicesSets);
				countryGroupList.add(countryGroup);
			}
			return countryGroupList;
		} catch (JSONException e) {
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e);
			return new ArrayList();
		}
	}

	/**
	 * Rebuilds countryGroups from the object under the primary root key, else the alternate one,
	 * with the same per-group reading as a(); neither key logs an error and returns -1, and an
	 * empty object returns 0 with no groups.
	 */
	@Override
	public int parseFromCache(String responseStr) {
		String parentKey = StringDecoder.decodeString("").intern();
		String rKey = StringDecoder.decodeString("").intern();
		String tag = StringDecoder.decodeString("").intern();
		// Reset first, so a failure below leaves a list holding only the groups read before it.
		this.countryGroups = new ArrayList<>(16);
		try {
			JSONObject root = new JSONObject(responseStr);
			boolean hasRKey = root.has(rKey);
			String altRKey = StringDecoder.decodeString("").intern();
			JSONObject grsJsonObject;
			if (hasRKey) {
				grsJsonObject = root.getJSONObject(rKey);
			} else if (root.has(altRKey)) {
				grsJsonObject = root.getJSONObject(altRKey);
			} else {
				grsJsonObject = null;
				String message = StringDecoder.decodeString("").intern();
				Logger.e(tag, message);
			}

			if (null == grsJsonObject) {
				return -1;
			}

			if (0 != grsJsonObject.length()) {
				Iterator to = grsJsonObject.keys();

				// The outer loop runs once: the inner loop either returns -1 on a group without
				// services or ends, and return 0 follows.
				while (true) {
					while (to.hasNext()) {
						String name = (String) to.next();
						com.huawei.hms.framework.network.grs.local.model.CountryGroup cg = new com.huawei.hms.framework.network.grs.local.model.CountryGroup();
						cg.b(name);
						JSONObject countryGroupObj = grsJsonObject.getJSONObject(name);
						String grsW = StringDecoder.decodeString("").intern();
						String ip = countryGroupObj.getString(grsW);
						cg.c(ip);
						String gw = StringDecoder.decodeString("").intern();
						String ports = countryGroupObj.getString(gw);
						cg.a(ports);
						boolean hasParentKey = countryGroupObj.has(parentKey);
						String servicesKey = StringDecoder.decodeString("").intern();
						JSONArray serviceNamesArray = null;
						if (hasParentKey) {
							serviceNamesArray = countryGroupObj.getJSONArray(parentKey);
						} else if (countryGroupObj.has(servicesKey)) {
							serviceNamesArray = countryGroupObj.getJSONArray(servicesKey);
						} else {
							String noServicesMessage = StringDecoder.decodeString("").intern();
							Logger.w(tag, noServicesMessage);
						}

						Set serviceNames = new HashSet(16);
						if (null != serviceNamesArray && 0 != serviceNamesArray.length()) {
							for (int j = 0; j < serviceNamesArray.length(); ++j) {
								serviceNames.add((String) serviceNamesArray.get(j));
							}

							cg.a(serviceNames);
							this.countryGroups.add(cg);
						} else {
							return -1;
						}
					}

					return 0;
				}
			} else {
				return 0;
			}
		} catch (JSONException e) {
			String message = StringDecoder.decodeString("").intern();
			Logger.w(tag, message, e);
			return -1;
		}
	}

	@Override
	public int parseFromLocal(String grsStr) {
		String grsParentKey = StringDecoder.decodeString("").intern();
		String altCountryKey = StringDecoder.decodeString("").intern();
		String grsCountry = StringDecoder.decodeString("").intern();
		String tag = StringDecoder.decodeString("").intern();

		JSONObject rootJsonObj;
		try {
			rootJsonObj = new JSONObject(grsStr);
		} catch (JSONException e2) {
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e2);
			return -1;
		}

		String grsRKey = StringDecoder.decodeString("").intern();
		JSONObject grsJsonObject;
		try {
			grsJsonObject = rootJsonObj.getJSONObject(grsRKey);
		} catch (JSONException e3) {
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e3);
			return -1;
		}
		// Only a root that is not JSON or lacks the root object fails before this point; from here
		// any JSON error in any service returns -1 while services already put into grsModel stay.
		try {
			Iterator<?> it = grsJsonObject.keys();
			while (it.hasNext()) {
				String name = (String) it.next();
				com.huawei.hms.framework.network.grs.local.model.RouteService serviceDetail = new com.huawei.hms.framework.network.grs.local.model.RouteService();
				serviceDetail.b(name);
				// every new key is remembered, but only parsed in detailed mode
				if (this.seenKeys.contains(name)) {
					continue;
				}
				// The key is recorded before its body is read, so if that body fails, a later call
				// on this parser skips the key instead of retrying it.
				this.seenKeys.add(name);
				// Outside detailed mode a call only records keys and never creates or changes
				// grsModel.
				if (!this.detailedMode) {
					continue;
				}
				JSONObject serviceObj = grsJsonObject.getJSONObject(name);
				String grsMetadataRegion = StringDecoder.decodeString("").intern();
				String srv = serviceObj.getString(grsMetadataRegion);
				serviceDetail.c(srv);
				String serviceDetailKey = StringDecoder.decodeString("").intern();

				JSONArray serviceDetailArray = serviceObj.getJSONArray(serviceDetailKey);
				for (int k = 0; k < serviceDetailArray.length(); ++k) {
					JSONObject detail = (JSONObject) serviceDetailArray.get(k);
					com.huawei.hms.framework.network.grs.local.model.GroupAddresses ss = new com.huawei.hms.framework.network.grs.local.model.GroupAddresses();
					// The address name comes from the parent key, else the alternate key, else a
					// decoded default after a verbose log, so every detail entry has one.
					boolean hasG = detail.has(grsParentKey);
					String gw = StringDecoder.decodeString("").intern();
					String grsDetailService;
					if (hasG) {
						grsDetailService = detail.getString(grsParentKey);
					} else if (detail.has(gw)) {
						grsDetailService = detail.getString(gw);
					} else {
						String method = StringDecoder.decodeString("").intern();
						Logger.v(tag, method);
						grsDetailService = StringDecoder.decodeString("").intern();
					}
					ss.a(grsDetailService);
					String grsDetailHeadersKey = StringDecoder.decodeString("").intern();
					JSONObject headers = detail.getJSONObject(grsDetailHeadersKey);
					HashMap<String, String> headerMap = new HashMap<String, String>(16);
					Iterator<?> iterator = headers.keys();
					while (iterator.hasNext()) {
						String headerKey = (String) iterator.next();
						headerMap.put(headerKey, headers.getString(headerKey));
					}
					ss.a(headerMap);
					serviceDetail.a(ss.b(), ss);
				}
				// countrySet stays null when the service has neither country key, and that null is
				// passed on as is; a country map with any group lacking services yields an empty
				// list from a().
				List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> countrySet = null;
				if (serviceObj.has(grsCountry)) {
					JSONObject countryMap = serviceObj.getJSONObject(grsCountry);
					countrySet = this.a(null, countryMap);
				} else if (serviceObj.has(altCountryKey)) {
					JSONObject countryMap = serviceObj.getJSONObject(altCountryKey);
					countrySet = this.a(null, countryMap);
				} else {
					String method = StringDecoder.decodeString("").intern();
					Logger.v(tag, method);
				}

				serviceDetail.a(countrySet);
				// Created lazily, so a call whose keys are all skipped leaves grsModel as it was,
				// which may be null.
				if (null == this.grsModel) {
					this.grsModel = new com.huawei.hms.framework.network.grs.local.model.RouteConfig();
				}
				this.grsModel.a(name, serviceDetail);
			}
			return 0;
		} catch (JSONException e) {
			String method = StringDecoder.decodeString("").intern();
			Logger.w(tag, method, e);
			return -1;
		}
	}
}
