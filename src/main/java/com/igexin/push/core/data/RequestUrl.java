/*
 * Builds a request URL from baseUrl, optionally adding the request key from PushConfig and then
 * the session token, each behind a separator. The separator depends on whether a marker string
 * already occurs in the URL past its first character. The second check sees the key that was just
 * added.
 */
package com.igexin.push.core.data;

import apkmanager.stringen.v1.StringDecoder;

import com.igexin.push.core.ClientSession;
import com.igexin.push.core.PushConfig;
import com.igexin.push.extension.mod.BaseActionBean;

public final class RequestUrl extends BaseActionBean
{
    public String baseUrl;
    public boolean appendKey;
    public boolean appendToken;
    public String suffix;
    
    public final String build() {
        // With neither flag set, baseUrl is returned unchanged, including when it is null.
        String str = baseUrl;
        if (appendKey) {
            // separator depends on whether the url already carries parameters
            if (str.indexOf(StringDecoder.decodeString("").intern()) > 0) {
                str = new StringBuilder().append(str).append(StringDecoder.decodeString("").intern()).toString();
            } else {
                str = new StringBuilder().append(str).append(StringDecoder.decodeString("").intern()).toString();
            }
            str += PushConfig.requestKey;
        }
        if (appendToken) {
            ClientSession.Holder.getInstance();
            // The token is read from ClientSession on every build. When it is null, neither a
            // separator nor a token is added.
            String token = ClientSession.getToken();
            if (token != null) {
                if (str.indexOf(StringDecoder.decodeString("").intern()) > 0) {
                    str = new StringBuilder().append(str).append(StringDecoder.decodeString("").intern()).toString();
                } else {
                    str = new StringBuilder().append(str).append(StringDecoder.decodeString("").intern()).toString();
                }
                str += token;
            }
        }
        return str;
    }

    
    private void setBaseUrl(String str) {
        baseUrl = str;
    }

    private String getBaseUrl() {
        return baseUrl;
    }

    private void setSuffix(String str) {
        suffix = str;
    }

    private boolean getAppendKey() {
        return appendKey;
    }

    private void markAppendKey() {
        appendKey = true;
    }

    private boolean getAppendToken() {
        return appendToken;
    }

    private void markAppendToken() {
        appendToken = true;
    }

    
    private String getSuffix() {
        return suffix;
    }

}
