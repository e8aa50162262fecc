/*
 * Parses country-group configuration JSON from network, cache or local input into state held by
 * AbstractGrsParser. The constructor loads the app's config through loadAndCheck and uses a
 * default name when the config name is empty. It marks the parser initialized only when that call
 * returns 0. parseFromNetwork and parseFromCache fill countryGroups, return 0 or -1, and log JSON
 * errors instead of throwing.
 */
package com.huawei.hms.framework.network.grs.parser;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsApp;
import com.huawei.hms.framework.network.grs.local.model.CountryGroup;
import com.huawei.hms.framework.network.grs.local.model.LocalConfigRoot;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrsJsonParser extends AbstractGrsParser {

    public GrsJsonParser(Context context, boolean detailedMode) {
        this.detailedMode = detailedMode;
        String appName = GrsApp.getInstance().getAppConfigName();
        String message = StringDecoder.decodeString("").intern() + appName;
        Logger.i(StringDecoder.decodeString("").intern(), message);
        // A non-zero result leaves initialized unchanged, so callers must check it before relying
        // on loaded data.
        int result = loadAndCheck(TextUtils.isEmpty(appName) ? StringDecoder.decodeString("").intern() : appName, context, true);
        if (result == 0) {
            initialized = true;
        }
    }

    @Override
    public int parseFromNetwork(final String json) {
        // grsModel is replaced before parsing, so after a failure it holds a fresh LocalConfigRoot
        // with at most the version set.
        final String groupsKey = StringDecoder.decodeString("").intern();
        grsModel = new LocalConfigRoot();
        JSONObject object;
        try {
            JSONObject root = new JSONObject(json);
            // Only the first element of the root array is read. An absent key, a non-array value
            // or an empty array throws, which yields -1.
            object = root.getJSONArray(StringDecoder.decodeString("").intern()).getJSONObject(0);
        } catch (JSONException exception) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), exception);
            return -1;
        }
        try {
            String version = object.getString(StringDecoder.decodeString("").intern());
            grsModel.setVersion(version);
            JSONArray array = object.getJSONArray(StringDecoder.decodeString("").intern());
            // An empty array ends with -1 even though the version is already stored. A missing key
            // throws and is caught below.
            if ((array != null) && (array.length() != 0)) {
                if (object.has(groupsKey)) {
                    // Groups are appended to the existing countryGroups, which this method does
                    // not clear. Without groupsKey the result is still 0.
                    countryGroups.addAll(parseCountryGroups(object.getJSONArray(groupsKey)));
                }
            } else {
                return -1;
            }
        } catch (JSONException exception) {
            Logger.w(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), exception);
            return -1;
        }

        return 0;
    }


    @Override
    public int parseFromCache(String json) {
        String countriesKey = StringDecoder.decodeString("").intern();
        String groupsKey = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        // The list is replaced first, so a failed parse leaves only the groups parsed before the
        // failure.
        countryGroups = new ArrayList<>(16);

        JSONObject object;
        try {
            object = new JSONObject(json);
        } catch (JSONException exception) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), exception);
            return -1;
        }

        try {
            // Fall back to an alternative key when the primary one is absent
            String fallbackGroupsKey = StringDecoder.decodeString("").intern();
            JSONArray array;
            if (object.has(groupsKey)) {
                array = object.getJSONArray(groupsKey);
            } else if (object.has(fallbackGroupsKey)) {
                array = object.getJSONArray(fallbackGroupsKey);
            } else {
                Logger.e(tag, StringDecoder.decodeString("").intern());
                array = null;
            }

            // A missing groups key gives -1, while an empty groups array is accepted as 0 with no
            // groups.
            if (array == null) {
                return -1;
            } else if (array.length() == 0) {
                return 0;
            } else {
                for (int count = 0; count < array.length(); ++count) {
                    JSONObject jsonObject = array.getJSONObject(count);
                    CountryGroup group = new CountryGroup();
                    // Name, code and region are required. getString throws on a missing key, and
                    // the whole parse then fails with -1.
                    group.setName(jsonObject.getString(StringDecoder.decodeString("").intern()));
                    group.setCode(jsonObject.getString(StringDecoder.decodeString("").intern()));
                    group.setRegion(jsonObject.getString(StringDecoder.decodeString("").intern()));
                    boolean hasCountries = jsonObject.has(countriesKey);
                    String fallbackCountriesKey = StringDecoder.decodeString("").intern();
                    JSONArray countries;
                    if (hasCountries) {
                        countries = jsonObject.getJSONArray(countriesKey);
                    } else if (jsonObject.has(fallbackCountriesKey)) {
                        countries = jsonObject.getJSONArray(fallbackCountriesKey);
                    } else {
                        Logger.w(tag, StringDecoder.decodeString("").intern());
                        countries = null;
                    }

                    // Duplicate country codes within one group collapse in this set.
                    Set<String> set = new HashSet<>(16);
                    // A group with no countries aborts with -1, but groups added in earlier
                    // iterations stay in countryGroups. For example, if the third group is empty,
                    // two groups remain.
                    if (countries != null && countries.length() != 0) {
                        for (int j = 0; j < countries.length(); ++j) {
                            String country = (String) countries.get(j);
                            set.add(country);
                        }

                        group.setCountries(set);
                        countryGroups.add(group);
                    } else {
                        return -1;
                    }
                }

                return 0;
            }
        } catch (JSONException exception) {
            Logger.w(tag, StringDecoder.decodeString("").intern(), exception);
            return -1;
        }
    }

    @Override
    public int parseFromLocal(String json) {
        // Local input is handled entirely by the inherited parseServiceJson.
        return parseServiceJson(json);
    }
}
