/*
 * Fetches a resource asynchronously and decrypts its body with a key supplied in Base64. The key
 * bytes become the secret key, and a digest of them becomes the IV, both through CryptTools.
 * Failed requests are retried up to three times with growing delays, counted by one static counter
 * that every call shares.
 */
package com.getui.gtc.net;

import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Call;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.Response;
import com.getui.gtc.log.LogUtils;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public final class SecureRequester {

    public interface ResponseCallback {
        void onResult(String text);
    }

    /**
     * This counter is shared by all requests at once and is reset only when a response arrives.
     */
    private static int retryCount;

    /**
     * 发送请求
     *
     * @param url  请求的地址
     * @param key  Base64编码的密钥
     * @param listener 请求回调
     */
    public static void request(final String url, final String key, final ResponseCallback listener) {
        Request request = new Request.Builder().url(url).method(StringDecoder.decodeString("").intern()).tag(StringDecoder.decodeString("").intern()).build();
        HttpClientHolder.client.newCall(request).enqueue(new Call.Callback() {
            @Override public void onFailure(Call call, Exception e) {
                LogUtils.warn(StringDecoder.decodeString("").intern() + call.request().url());
                LogUtils.warn(e);

                final int interval = 5;
                // The delays are 5, 10 and 15 seconds. After the third retry, further failures
                // only log, and the listener is never called. The sleep blocks the callback
                // thread.
                if (retryCount < 3) {
                    retryCount += 1;
                    try {
                        Thread.sleep(retryCount * interval * 1000);
                    } catch (InterruptedException ignore) {
                    }
                    // Each retry issues a new request and a new callback.
                    request(url, key, listener);
                }
            }

            @Override public void onResponse(Call call, Response response) {
                // The reset happens before decryption, so a response that fails to decrypt still
                // clears the count and is not retried.
                retryCount = 0;
                byte[] bodyBytes = response.getBody();
                try {
                    // A failure in Base64 decoding, key building or decryption is caught below and
                    // only logged, and the listener is not called.
                    byte[] keyBytes = Base64.decode(key, Base64.NO_WRAP);
                    SecretKey aesKey = CryptTools.wrapperKey(StringDecoder.decodeString("").intern(), keyBytes);
                    IvParameterSpec ivParameter = new IvParameterSpec(CryptTools.digest(StringDecoder.decodeString("").intern(), keyBytes));
                    byte[] result = CryptTools.decrypt(StringDecoder.decodeString("").intern(), aesKey, ivParameter, bodyBytes);
                    // The decrypted bytes are turned into text with the platform default charset.
                    String text = new String(result);
                    LogUtils.info(StringDecoder.decodeString("").intern() + call.request().url() + StringDecoder.decodeString("").intern() + text);
                    if (listener != null) {
                        listener.onResult(text);
                    }
                } catch (Throwable e) {
                    LogUtils.warn(e);
                }
            }
        });
    }
}
