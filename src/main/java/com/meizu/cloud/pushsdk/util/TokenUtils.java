package com.meizu.cloud.pushsdk.util;

/**
 * The local token in the form a message's token is compared with: surrounding blanks dropped, and when the
 * message gives its token in another letter case, in that case.
 */
public class TokenUtils {

    public static String merge(String localToken, String messageToken) {
        if (localToken == null) {
            return null;
        }
        String token = localToken.trim();
        return messageToken != null && messageToken.equalsIgnoreCase(token) ? messageToken : token;
    }
}
