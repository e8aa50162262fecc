/*
 * Encrypts the outgoing body and, when decryptsResponse is true, decrypts the response body, both
 * with one AES key derived in the constructor. Requests without a body pass through unchanged.
 * Subclasses choose how the response is handled by overriding decryptsResponse.
 */
package com.getui.gtc.base.http.crypt;

import android.util.Base64;

import com.getui.gtc.base.crypt.CryptTools;
import com.getui.gtc.base.http.Interceptor;
import com.getui.gtc.base.http.Request;
import com.getui.gtc.base.http.RequestBody;
import com.getui.gtc.base.http.Response;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * Body encryption for the config/id server: the request body is sent as Base64(IV | AES-CBC(body)) with the
 * key = first 16 bytes of SHA-256(appKey + appSecret) and a fresh IV; the response body comes back the same way
 * and is decrypted here.
 */
public class PtRASCryptoInterceptor implements Interceptor {
    static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private final SecretKey key;

    public PtRASCryptoInterceptor(String appSecret, String appKey) {
        // appKey comes before appSecret in the hashed text, so swapping the two constructor
        // arguments gives a different key.
        byte[] digest = CryptTools.digest("SHA-256", (appKey + appSecret).getBytes(StandardCharsets.UTF_8));
        byte[] keyBytes = new byte[16];
        System.arraycopy(digest, 0, keyBytes, 0, 16);
        this.key = CryptTools.wrapperKey("AES", keyBytes);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (request.body() != null) {
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            byte[] cipher;
            try {
                cipher = CryptTools.encrypt(TRANSFORMATION, key, new IvParameterSpec(iv), request.body().bytes());
            } catch (Exception e) {
                // intercept may only throw IOException, so encryption failures leave as the
                // unchecked IllegalStateException.
                throw new IllegalStateException(e);
            }
            byte[] wire = new byte[16 + cipher.length];
            System.arraycopy(iv, 0, wire, 0, 16);
            System.arraycopy(cipher, 0, wire, 16, cipher.length);
            // The content type is kept while the body becomes Base64 text. For example, a 20-byte
            // body pads to 32 bytes of cipher text, which makes 48 wire bytes with the IV and 64
            // Base64 characters.
            request = request.newBuilder()
                    .body(RequestBody.create(request.body().contentType(), Base64.encode(wire, Base64.NO_WRAP)))
                    .build();
        }
        Response response = chain.proceed(request);
        if (!decryptsResponse() || response.getBody() == null || response.getBody().length == 0) {
            return response;
        }
        try {
            byte[] wire = Base64.decode(response.getBody(), Base64.NO_WRAP);
            byte[] cipher = new byte[wire.length - 16];
            System.arraycopy(wire, 16, cipher, 0, cipher.length);
            return response.withBody(CryptTools.decrypt(TRANSFORMATION, key, new IvParameterSpec(wire, 0, 16), cipher));
        } catch (Exception e) {
            // Bad Base64, a decoded body shorter than the 16-byte IV, or a padding failure all end
            // here, so the caller sees an IOException as it would for a network failure.
            throw new IOException("response not readable", e);
        }
    }

    /**
     * @return whether the answer is encrypted too
     */
    protected boolean decryptsResponse() {
        return true;
    }
}
