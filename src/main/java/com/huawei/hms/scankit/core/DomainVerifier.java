package com.huawei.hms.scankit.core;

import android.text.TextUtils;
import android.webkit.URLUtil;

import apkmanager.stringen.v1.StringDecoder;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.Locale;

public class DomainVerifier {

    public static final String[] trustedDomains = {StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern(),
            StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern()};

    /**
     * Returns the last {@code top} parts of the given host.
     *
     * @param url : original url
     * @param top : number of trailing parts to keep.
     * @return the top domain, an empty string if there are fewer parts, or the input if it is empty or top is not positive.
     */
    public static String getTopDomain(String url, int top) {
        if (TextUtils.isEmpty(url) || top <= 0) {
            Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return url;
        }
        String[] str = url.split(StringDecoder.decodeString("").intern());
        if (str.length < top) {
            return "";
        }

        StringBuffer sb = new StringBuffer();
        sb.append(str[str.length - top]);
        for (int i = 1; i < top; i++) {
            sb.append(StringDecoder.decodeString("").intern()).append(str[str.length - top + i]);
        }
        return sb.toString();
    }

    /**
     * check whether the uri is trusted. If the domain is not in the list, then return false. else return true
     *
     * @param urls : url
     * @return if the url is trusted
     */
    public static boolean isTrustedUrl(String urls) {
        if (DebugUtil.DEBUG) {
            return true;
        }
        for (String trusted : trustedDomains) {
            if (matchesDomain(urls, trusted, 2)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks whether the host of the url matches the trusted domain.
     */
    public static boolean matchesDomain(String url, String trusted, int top) {
        String host = extractHost(url);

        String tag = StringDecoder.decodeString("").intern();
        String errorMsg;
        if (TextUtils.isEmpty(host) || TextUtils.isEmpty(trusted)) {
            errorMsg = StringDecoder.decodeString("").intern();
        } else {
            String subDomain = getTopDomain(host, top);
            if (TextUtils.isEmpty(subDomain)) {
                errorMsg = StringDecoder.decodeString("").intern();
            } else {
                // first match the full host
                if (trusted.equals(ConfigProvider.getInstance().resolve(host))) {
                    return true;
                }
                if (!trusted.equals(ConfigProvider.getInstance().resolve(subDomain))) {
                    return false;
                }

                // the top domain matched, so check the rest of the host in front of it.
                try {
                    String prefix = host.substring(0, host.length() - subDomain.length());
                    if (!prefix.endsWith(StringDecoder.decodeString("").intern())) {
                        return false;
                    }
                    return prefix.matches(StringDecoder.decodeString("").intern());
                } catch (IndexOutOfBoundsException ioe) {
                    errorMsg = MessageBuilder.build(StringDecoder.decodeString("").intern()).append(ioe.getMessage()).toString();
                } catch (Exception e) {
                    errorMsg = MessageBuilder.build(StringDecoder.decodeString("").intern()).append(e.getMessage()).toString();
                }
            }
        }
        Logger2.error(tag, errorMsg);
        return false;
    }

    /**
     * Extra host string from the url for checking.
     *
     * @param urls : origin url.
     * @return host string.
     */
    public static String extractHost(String urls) {
        if (TextUtils.isEmpty(urls)) {
            Logger2.warn(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            return urls;
        }
        String host = null;
        try {
            if (URLUtil.isNetworkUrl(urls) && !urls.toLowerCase(Locale.US).startsWith(StringDecoder.decodeString("").intern())) {
                URI uri = new URI(urls);
                host = uri.getHost();
            } else {
                Logger2.error(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
            }
        } catch (URISyntaxException uriE) {
            Logger2.error(StringDecoder.decodeString("").intern(), MessageBuilder.build(StringDecoder.decodeString("").intern()).append(uriE.getMessage()).toString());
        }
        return host;
    }
}
