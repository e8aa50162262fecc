/*
 * Loads routing configuration from a named asset file and from matching bundled assets. It parses
 * the JSON into a route model keyed by service and into country groups, then resolves an address
 * map for a service and a country. Loading runs loadAndCheck, then loadFromFile, then loadConfig,
 * which chains the three abstract parse steps; after that, scanAssets sends each matching asset
 * through parseOrLoad, which calls parseCountryList and parseServiceJson, which calls
 * parseServices. Parsed state is shared in fields, and countryGroups is held only until
 * updateCountryCache folds it into countryMap. Lookups run getValue, then resolveConfig, then
 * buildCountryMap, and return null at the first missing piece.
 */
package com.huawei.hms.framework.network.grs.parser;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AbstractGrsParser {
    /**
     * Service keys already handled by parseServices; a key is added the first time it is seen,
     * even outside detailed mode, so a later asset listing the same key is skipped.
     */
    protected Set<String> seenKeys = new HashSet(16);
    /**
     * Route model filled by parseServices and created on the first service stored; it is null
     * until then, and resolveConfig returns null while it is.
     */
    protected com.huawei.hms.framework.network.grs.local.model.RouteConfig grsModel;
    /**
     * This class only reads this flag; resolveConfig returns null while it is false.
     */
    protected boolean initialized = false;
    /**
     * File-level country groups from parseCountryList; updateCountryCache sets this back to null
     * after folding it into countryMap, and parseOrLoad parses a list again whenever it is null or
     * empty.
     */
    protected List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> countryGroups;
    /**
     * Shared country-to-group map that resolveConfig uses when a service has no groups of its own;
     * as a ConcurrentHashMap it takes puts and gets from several threads without outside locking.
     */
    protected Map<String, String> countryMap = new ConcurrentHashMap(16);
    /**
     * When false, parsing only records service keys and skips the country lists, the cache parse
     * step and every model entry.
     */
    protected boolean detailedMode = false;

    /**
     * Returns -1 only when the named file fails to load and isOverseaBrand is true; in every other
     * case it scans the assets and returns 0, whatever the scan found. Example: the file fails and
     * isOverseaBrand is false, so the assets are scanned and the result is 0.
     */
    protected int loadAndCheck(String grsUrl, Context context, boolean isOverseaBrand) {
        int parseRes = loadFromFile(grsUrl, context);
        if (parseRes == 0 || !isOverseaBrand) {
            scanAssets(context);
        } else {
            return -1;
        }
        return 0;
    }

    private int loadFromFile(String fileName, Context context) {
        // Passes the text that AssetReader.a gives for the file name to loadConfig; any nonzero
        // parse result is reduced to -1.
        int parseRes = loadConfig(com.huawei.hms.framework.network.grs.d.AssetReader.a(fileName, context));
        if (parseRes == 0) {
            Logger.i(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return 0;
        }
        return -1;
    }

    // Every matching asset is parsed; the result is 0 if at least one of them loaded.
    private int scanAssets(Context context) {
        String tag = StringDecoder.decodeString("").intern();
        AssetManager assets = context.getAssets();
        int result = -1;
        try {
            // Lists the root of the assets folder; a null or empty listing returns -1 at once.
            String[] assetFiles = assets.list("");
            int assetLen = assetFiles == null ? 0 : assetFiles.length;
            if (assetLen <= 0) {
                return result;
            }
            for (String file : assetFiles) {
                // Only names matching the decoded pattern are parsed; once any file succeeds,
                // later failures do not reset the result.
                if (Pattern.matches(StringDecoder.decodeString("").intern(), file)) {
                    String assetContent = com.huawei.hms.framework.network.grs.d.AssetReader.a(file, context);
                    if (parseOrLoad(assetContent) == 0) {
                        Logger.i(tag, StringDecoder.decodeString("").intern());
                        result = 0;
                    }
                }
            }
        } catch (IOException e) {
            Logger.w(tag, StringDecoder.decodeString("").intern());
        }
        return result;
    }

    private int parseOrLoad(String assetContent) {
        if (TextUtils.isEmpty(assetContent)) {
            return -1;
        }
        // In detailed mode the country list is parsed only while none is held, so the first asset
        // with a valid list supplies it; a failing list stops this asset before its services are
        // parsed.
        if (this.detailedMode && (this.countryGroups == null || this.countryGroups.isEmpty())) {
            int parseRes = parseCountryList(assetContent);
            if (parseRes != 0) {
                return parseRes;
            }
        }
        return parseServiceJson(assetContent);
    }

    /**
     * Runs the abstract steps in a fixed order: cache (detailed mode only), then network, then
     * local. It stops at the first nonzero result and returns it, and returns the local step's
     * result when all earlier steps return 0.
     */
    private int loadConfig(String content) {
        if (TextUtils.isEmpty(content)) {
            return -1;
        }
        int ret;
        if (this.detailedMode) {
            ret = parseFromCache(content);
            if (ret != 0) {
                return ret;
            }
        }
        ret = parseFromNetwork(content);
        if (ret != 0) {
            return ret;
        }
        return parseFromLocal(content);
    }

    public abstract int parseFromCache(String str);

    public abstract int parseFromLocal(String str);

    public abstract int parseFromNetwork(String str);

    /**
     * Parses the content as an object and passes its service array to parseServices; malformed
     * JSON or a missing array gives -1, but services stored before the error stay in the model.
     */
    public int parseServiceJson(String content) {
        try {
            JSONObject entries = new JSONObject(content);
            parseServices(entries.getJSONArray(StringDecoder.decodeString("").intern()));
            return 0;
        } catch (JSONException e) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), e);
            return -1;
        }
    }

    /**
     * Adds one fixed entry, then maps each of the issue, registration and service countries to b()
     * of every group whose a() contains it; when several groups match, the last one wins. Because
     * countryGroups is cleared afterwards, a second call only re-adds the fixed entry.
     */
    public void updateCountryCache(GrsBaseInfo grsBaseInfo) {
        this.countryMap.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        if (this.countryGroups != null && !this.countryGroups.isEmpty()) {
            for (com.huawei.hms.framework.network.grs.local.model.CountryGroup cgNode : this.countryGroups) {
                if (cgNode.a().contains(grsBaseInfo.getIssueCountry())) {
                    this.countryMap.put(grsBaseInfo.getIssueCountry(), cgNode.b());
                }
                if (cgNode.a().contains(grsBaseInfo.getRegCountry())) {
                    this.countryMap.put(grsBaseInfo.getRegCountry(), cgNode.b());
                }
                if (cgNode.a().contains(grsBaseInfo.getSerCountry())) {
                    this.countryMap.put(grsBaseInfo.getSerCountry(), cgNode.b());
                }
            }
            this.countryGroups = null;
        }
    }

    /**
     * Each array item becomes a RouteService keyed by its decoded key string, and only the first
     * item with a given key is kept. In detailed mode the address entries and country groups are
     * parsed and the result is stored in grsModel. A required field that is missing throws and
     * aborts the rest of the array.
     */
    protected void parseServices(JSONArray jsonArray) throws JSONException {
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject service = jsonArray.getJSONObject(i);
                com.huawei.hms.framework.network.grs.local.model.RouteService serDetail =
                        new com.huawei.hms.framework.network.grs.local.model.RouteService();
                String serKey = service.getString(StringDecoder.decodeString("").intern());
                serDetail.b(serKey);
                // The key is marked as seen before its fields are parsed, so if parsing it throws,
                // the key stays blocked for later assets.
                if (!this.seenKeys.contains(serKey)) {
                    this.seenKeys.add(serKey);
                    if (this.detailedMode) {
                        serDetail.c(service.getString(StringDecoder.decodeString("").intern()));
                        JSONArray addrArray = service.getJSONArray(StringDecoder.decodeString("").intern());
                        String tag = StringDecoder.decodeString("").intern();
                        for (int j = 0; j < addrArray.length(); j++) {
                            JSONObject addInfo = (JSONObject) addrArray.get(j);
                            com.huawei.hms.framework.network.grs.local.model.GroupAddresses addRessObj =
                                    new com.huawei.hms.framework.network.grs.local.model.GroupAddresses();
                            String key;
                            String keyName = StringDecoder.decodeString("").intern();
                            // The address name comes from the first key if present, else from the
                            // alternate key, else from a decoded default after a verbose log.
                            if (addInfo.has(keyName)) {
                                key = addInfo.getString(keyName);
                            } else {
                                keyName = StringDecoder.decodeString("").intern();
                                if (addInfo.has(keyName)) {
                                    key = addInfo.getString(keyName);
                                } else {
                                    Logger.v(tag, StringDecoder.decodeString("").intern());
                                    key = StringDecoder.decodeString("").intern();
                                }
                            }
                            addRessObj.a(key);
                            // The parameters object is required; every key in it is copied with
                            // its getString value into a new map for this address.
                            JSONObject paramMap = addInfo.getJSONObject(StringDecoder.decodeString("").intern());
                            HashMap<String, String> pMap = new HashMap<>(16);
                            Iterator<String> iterator = paramMap.keys();
                            while (iterator.hasNext()) {
                                String iKey = iterator.next();
                                pMap.put(iKey, paramMap.getString(iKey));
                            }
                            addRessObj.a(pMap);
                            serDetail.a(addRessObj.b(), addRessObj);
                        }
                        // Service country groups come from the first key, then from the alternate
                        // key; if neither exists, null is passed to serDetail.a.
                        List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> countryGroups = null;
                        String countryKey = StringDecoder.decodeString("").intern();
                        if (service.has(countryKey)) {
                            countryGroups = parseCountryGroups(service.getJSONArray(countryKey));
                        } else {
                            countryKey = StringDecoder.decodeString("").intern();
                            if (service.has(countryKey)) {
                                countryGroups = parseCountryGroups(service.getJSONArray(countryKey));
                            } else {
                                Logger.i(tag, StringDecoder.decodeString("").intern());
                            }
                        }
                        serDetail.a(countryGroups);
                        // The model is created for the first stored service and reused for every
                        // later service and asset.
                        if (this.grsModel == null) {
                            this.grsModel = new com.huawei.hms.framework.network.grs.local.model.RouteConfig();
                        }
                        this.grsModel.a(serKey, serDetail);
                    }
                }
            }
        }
    }

    /**
     * Returns the value for key in the address map that resolveConfig finds, or null when there is
     * no map or no such key.
     */
    public String getValue(Context context, com.huawei.hms.framework.network.grs.a.GrsCache callBack, GrsBaseInfo baseInfo,
            String serCountry, String key, boolean isRemoveCache) {
        Map<String, String> addressConfig = resolveConfig(context, callBack, baseInfo, serCountry, isRemoveCache);
        if (addressConfig == null) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), serCountry);
            return null;
        }
        return addressConfig.get(key);
    }

    /**
     * Replaces countryGroups with a new empty list before parsing, so a failed parse leaves an
     * empty list rather than the old groups. Reads the primary key, then the alternate key, and
     * returns -1 if neither exists or the JSON is malformed.
     */
    public int parseCountryList(String content) {
        String key = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        this.countryGroups = new ArrayList<>(16);
        try {
            JSONObject object = new JSONObject(content);
            JSONArray array = null;
            boolean hasKey = object.has(key);
            String altKey = StringDecoder.decodeString("").intern();
            if (hasKey) {
                array = object.getJSONArray(key);
            } else if (object.has(altKey)) {
                array = object.getJSONArray(altKey);
            } else {
                Logger.e(tag, StringDecoder.decodeString("").intern());
            }
            if (array == null) {
                return -1;
            }
            this.countryGroups.addAll(parseCountryGroups(array));
            return 0;
        } catch (JSONException e) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), e);
            return -1;
        }
    }

    // A group without a country list makes the whole result empty.
    public List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> parseCountryGroups(JSONArray array) {
        // Each group reads three required strings with getString; a JSON error anywhere also gives
        // an empty list, never a partial one.
        String countriesKey = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        if (array == null || array.length() == 0) {
            return new ArrayList<>();
        }
        try {
            List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> groups = new ArrayList<>(16);
            for (int i = 0; i < array.length(); i++) {
                JSONObject groupObject = array.getJSONObject(i);
                com.huawei.hms.framework.network.grs.local.model.CountryGroup group =
                        new com.huawei.hms.framework.network.grs.local.model.CountryGroup();
                group.b(groupObject.getString(StringDecoder.decodeString("").intern()));
                group.c(groupObject.getString(StringDecoder.decodeString("").intern()));
                group.a(groupObject.getString(StringDecoder.decodeString("").intern()));
                JSONArray countries = null;
                boolean hasCountries = groupObject.has(countriesKey);
                String altKey = StringDecoder.decodeString("").intern();
                if (hasCountries) {
                    countries = groupObject.getJSONArray(countriesKey);
                } else if (groupObject.has(altKey)) {
                    countries = groupObject.getJSONArray(altKey);
                } else {
                    Logger.w(tag, StringDecoder.decodeString("").intern());
                }
                Set<String> countrySet = new HashSet<>(16);
                if (countries == null || countries.length() == 0) {
                    return new ArrayList<>();
                }
                for (int j = 0; j < countries.length(); j++) {
                    // Each entry is cast to String; a non-string entry raises ClassCastException,
                    // which is not caught here and leaves this method.
                    countrySet.add((String) countries.get(j));
                }
                group.a(countrySet);
                groups.add(group);
            }
            return groups;
        } catch (JSONException e) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), e);
            return new ArrayList<>();
        }
    }

    /**
     * Returns null at the first missing step: not initialized, no model, no service, or no country
     * from CountryResolver. A service with no groups uses the shared countryMap; otherwise a map
     * is built for each call. Example: serCountry is "CN" and one group's a() contains "CN" with
     * b() "G1", so the map sends "CN" to "G1" and the address node for "G1" is fetched.
     */
    public Map<String, String> resolveConfig(Context context, com.huawei.hms.framework.network.grs.a.GrsCache listener,
            GrsBaseInfo baseInfo, String serviceName, boolean isRmCacheForEmptyValue) {
        if (!this.initialized) {
            return null;
        }
        com.huawei.hms.framework.network.grs.local.model.RouteConfig model = this.grsModel;
        String tag = StringDecoder.decodeString("").intern();
        if (model == null) {
            Logger.w(tag, StringDecoder.decodeString("").intern());
            return null;
        }
        com.huawei.hms.framework.network.grs.local.model.RouteService detail = model.a(serviceName);
        if (detail == null) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), serviceName);
            return null;
        }
        String serCountry = CountryResolver.resolveCountry(context, listener, detail.b(), baseInfo,
                isRmCacheForEmptyValue);
        if (serCountry == null) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), detail.b());
            return null;
        }
        Map<String, String> countryMap;
        List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> groups = detail.a();
        if (groups == null || groups.size() == 0) {
            countryMap = this.countryMap;
        } else {
            countryMap = buildCountryMap(groups, baseInfo, serCountry);
        }
        // If serCountry has no entry, null is passed to detail.a; a null node makes the result
        // null.
        com.huawei.hms.framework.network.grs.local.model.GroupAddresses addressNode = detail.a(countryMap.get(serCountry));
        if (addressNode == null) {
            return null;
        }
        return addressNode.a();
    }

    private Map<String, String> buildCountryMap(List<com.huawei.hms.framework.network.grs.local.model.CountryGroup> groups,
            GrsBaseInfo baseInfo, String serCountry) {
        // A fresh map for each call, so service-specific groups never change the shared
        // countryMap; it is seeded with one fixed entry.
        Map<String, String> tMap = new ConcurrentHashMap(16);
        tMap.put(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        for (com.huawei.hms.framework.network.grs.local.model.CountryGroup cgNode : groups) {
            if (cgNode.a().contains(baseInfo.getIssueCountry())) {
                tMap.put(baseInfo.getIssueCountry(), cgNode.b());
            }
            if (cgNode.a().contains(baseInfo.getRegCountry())) {
                tMap.put(baseInfo.getRegCountry(), cgNode.b());
            }
            if (cgNode.a().contains(baseInfo.getSerCountry())) {
                tMap.put(baseInfo.getSerCountry(), cgNode.b());
            }
            // The resolved serCountry is also mapped here, which updateCountryCache does not do.
            if (cgNode.a().contains(serCountry)) {
                Logger.v(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                tMap.put(serCountry, cgNode.b());
            }
        }
        return tMap;
    }

    public boolean isInitialized() {
        return this.initialized;
    }

    /**
     * Returns the live model, which is null until a service is stored in detailed mode.
     */
    public com.huawei.hms.framework.network.grs.local.model.RouteConfig getModel() {
        return this.grsModel;
    }

    /**
     * Returns the live set, not a copy, so callers see and can change which keys are skipped.
     */
    public Set<String> getSeenKeys() {
        return this.seenKeys;
    }
}
