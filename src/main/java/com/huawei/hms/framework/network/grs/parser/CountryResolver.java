/*
 * Turns a list of source codes into a country code. resolveCountry returns null for an empty list
 * and one fixed code for two special whole-list values. Otherwise pickCountry walks the entries in
 * order and returns the first usable GrsBaseInfo country field or live GrsAddressQuery result, or
 * an empty string if none is usable.
 */
package com.huawei.hms.framework.network.grs.parser;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.framework.common.Logger;
import com.huawei.hms.framework.network.grs.GrsBaseInfo;
import com.huawei.hms.framework.network.grs.client.GrsAddressQuery;
import com.huawei.hms.framework.network.grs.a.GrsCache;

import java.util.Collections;
import java.util.Set;

public class CountryResolver {
    private static final String logTag = "";

    public static final Set<String> knownCodes = Collections.unmodifiableSet(new FixedStringSet(16));


    /**
     * Null comes only from an empty or null source, so callers must treat null and empty string as
     * different outcomes.
     */
    public static String resolveCountry(Context context, GrsCache listener, String source, GrsBaseInfo grsBaseInfo, boolean queryFlag)
    {
        if (TextUtils.isEmpty(source))
        {
            Logger.w(logTag, StringDecoder.decodeString("").intern());
            return null;
        }
        // Both values are compared with the whole untrimmed source, so they apply only when source
        // is exactly one of them.
        if ((StringDecoder.decodeString("").intern().equals(source)) || (StringDecoder.decodeString("").intern().equals(source)))
        {
            Logger.v(logTag, StringDecoder.decodeString("").intern());
            return StringDecoder.decodeString("").intern();
        }
        return pickCountry(context, listener, source, grsBaseInfo, queryFlag);
    }

    // Returns the first usable country for the listed sources, in the given order
    private static String pickCountry(Context context, GrsCache listener, String source, GrsBaseInfo grsBaseInfo, boolean queryFlag) {
        String serCountry = grsBaseInfo.getSerCountry();
        String regCountry = grsBaseInfo.getRegCountry();
        String issueCountry = grsBaseInfo.getIssueCountry();
        // List order is priority order. Entries are trimmed and any outside knownCodes are
        // skipped. For example, if the first entry maps to an empty serCountry, the loop moves on
        // to the second entry.
        for (String code : source.split(StringDecoder.decodeString("").intern())) {
            if (knownCodes.contains(code.trim())) {
                if( (StringDecoder.decodeString("").intern().equals(code.trim()))&&(!TextUtils.isEmpty(serCountry))&&(!StringDecoder.decodeString("").intern().equals(serCountry))){
                    Logger.i(logTag, StringDecoder.decodeString("").intern() + serCountry);
                    return serCountry;
                }
                if (StringDecoder.decodeString("").intern().equals(code.trim()) && !TextUtils.isEmpty(regCountry) && !StringDecoder.decodeString("").intern().equals(regCountry))
                {
                    Logger.i(logTag, StringDecoder.decodeString("").intern() + regCountry);
                    return regCountry;
                }
                if (StringDecoder.decodeString("").intern().equals(code.trim()) && !TextUtils.isEmpty(issueCountry) && !StringDecoder.decodeString("").intern().equals(issueCountry))
                {
                    Logger.i(logTag, StringDecoder.decodeString("").intern() + issueCountry);
                    return issueCountry;
                }
                // A known code whose field is empty or equals the excluded value ends up here and
                // goes on to the next entry. Only the query code reaches the lookup below.
                if (!StringDecoder.decodeString("").intern().equals(code.trim())) {
                    continue;
                }
                // The query result is returned as is, even if it is empty, so entries after the
                // query code are never tried.
                String queriedCountry = new GrsAddressQuery(context, listener, grsBaseInfo).queryAddress(queryFlag);
                Logger.i(logTag, StringDecoder.decodeString("").intern() + queriedCountry);
                return queriedCountry;
            }
        }
        return "";
    }
}
