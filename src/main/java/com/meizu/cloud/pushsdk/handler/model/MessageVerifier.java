package com.meizu.cloud.pushsdk.handler.model;

import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushsdk.handler.MessageV3;

import org.json.JSONObject;

/**
 * A message is taken only when the token it was sent to is the package's token.
 */
public class MessageVerifier {

    // the token the message carries, "" when it has none
    public static String getToken(MessageV3 message) {
        return message == null || message.getToken() == null ? "" : message.getToken();
    }

    public static boolean verify(String mergedToken, MessageV3 message) {
        return !TextUtils.isEmpty(mergedToken) && mergedToken.equals(getToken(message));
    }

    /**
     * The token in the server's reply (its value, under a hidden key).
     */
    public static class TokenParser {
        private final String responseBody;

        public TokenParser(String responseBody) {
            this.responseBody = responseBody;
        }

        public String parse() {
            if (TextUtils.isEmpty(responseBody)) {
                return null;
            }
            try {
                return new JSONObject(responseBody).optString(StringDecoder.decodeString("").intern(), null);
            } catch (Exception e) {
                return null;
            }
        }
    }
}
