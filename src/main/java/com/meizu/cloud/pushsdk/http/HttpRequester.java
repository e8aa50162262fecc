/*
 * Sends one request body to a single fixed URL and returns its status code and text body, caching
 * a server-issued token for later calls. sendRequest adds a credential header from KeyManager
 * through appendCachedData, then executeRequest encrypts the body with KeyManager, Base64-encodes
 * it, gzips it into the connection and reads the reply. processResponseHeader saves any token the
 * reply carries, so the next request sends that token instead of the encrypted AES key. The
 * constructor runs KeyManager.init once, before any request path calls KeyManager.getInstance().
 */
package com.meizu.cloud.pushsdk.http;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequester {
    private static final String TAG = "";
    /**
     * Created once by getInstance; the Context passed on later calls is ignored.
     */
    private static HttpRequester sInstance;
    private static final Object sLock = new Object();

    /**
     * Sets a process-wide system property, then initialises KeyManager with the first caller's
     * Context.
     */
    private HttpRequester(Context context) {
        try {
            System.setProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            e.printStackTrace();
        }
        KeyManager.init(context);
    }

    public static HttpRequester getInstance(Context context) {
        // The check outside the lock avoids locking once the instance exists; the check inside
        // stops two threads that both saw null from each building one.
        if(sInstance == null) {
            synchronized (sLock) {
                if(sInstance == null) {
                    sInstance = new HttpRequester(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Adds at most one credential: the cached token when it is non-empty, otherwise the encrypted
     * AES key, and neither when both are empty. A caller's non-null map is changed in place; a
     * null map is replaced by a new one.
     */
    private Map<String,String> appendCachedData(Map<String, String> headers) {
        if(headers == null) {
            headers = new HashMap<String,String>(2);
        }
        byte[] token = KeyManager.getInstance().getToken();
        if(token != null && token.length > 0) {
            String tokenStr = new String(token);
            DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + tokenStr);
            headers.put(StringDecoder.decodeString("").intern(), tokenStr);
        } else {
            byte[] encryptedAesKeyBase64 = KeyManager.getInstance().getEncryptedAesKeyBase64();
            if(encryptedAesKeyBase64 != null && encryptedAesKeyBase64.length > 0) {
                String aesStr = new String(KeyManager.getInstance().getEncryptedAesKeyBase64());
                DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + aesStr);
                headers.put(StringDecoder.decodeString("").intern(), aesStr);
            }
        }
        return headers;
    }

    /**
     * Writing to the connection's output stream sends the request; close writes the gzip trailer,
     * and any exception it throws is dropped.
     */
    private void writeGzipBody(HttpURLConnection con, byte[] bodyData) throws IOException {
        GZIPOutputStream gzos = null;
        try {
            gzos = new GZIPOutputStream(con.getOutputStream());
            gzos.write(bodyData);
            gzos.flush();
        } finally {
            if(gzos != null){
                try {
                    gzos.close();
                    gzos = null;
                } catch (Exception ex) {
                }
            }
        }
    }

    /**
     * An absent or empty header leaves the cached token as it is.
     */
    private void processResponseHeader(URLConnection con) {
        try {
            //update cached token here
            String token = con.getHeaderField(StringDecoder.decodeString("").intern());
            DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + token);
            if (!TextUtils.isEmpty(token)) {
                KeyManager.getInstance().setToken(token);
            }
        } catch (NullPointerException ignore) {

        }
    }

    /**
     * Copies the stream one byte at a time until read returns -1; an empty stream gives a
     * zero-length array.
     */
    private byte[] readStream(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            int b;
            while ((b = in.read()) != -1) {
                bytes.write(b);
            }
            return bytes.toByteArray();
        } finally {
            try {
                bytes.close();
            } catch (IOException ignore) {

            }
        }
    }

    private HttpResponse executeRequest(String method, Map<String, String> headers, String bodyString) throws Exception {
        HttpResponse httpResponse = null;
        // A null body sends nothing and yields a null response.
        if (bodyString == null) {
            return httpResponse;
        }
        byte[] bodyBytes = KeyManager.getInstance().encrypt(bodyString.getBytes());
        // NO_WRAP keeps the Base64 text on one line; if encryption returns null, the request is
        // still sent, only without a body.
        String bodyString2 = (bodyBytes != null) ? new String(Base64.encode(bodyBytes, Base64.NO_WRAP)) : null;
        URL url = null;
        try {
            url = new URL(StringDecoder.decodeString("").intern());
        } catch (MalformedURLException e) {
            e.printStackTrace();
            return httpResponse;
        }
        HttpURLConnection con = (HttpURLConnection) url.openConnection();
        con.setRequestMethod(method);
        con.setDoInput(true);
        con.setDoOutput(true);
        con.setUseCaches(false);
        // 30 * 1000 = 30000 ms for connecting and again for reading.
        con.setConnectTimeout(30 * 1000);
        con.setReadTimeout(30 * 1000);
        con.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        con.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        con.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        con.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        // Caller headers are set after the fixed ones, so a caller key equal to a fixed header
        // name replaces its value.
        if (headers != null && headers.size() > 0) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                con.setRequestProperty(entry.getKey(), entry.getValue());
            }
        }
        InputStream stream = null;
        try {
            int statusCode;
            byte[] responseBytes = null;
            if (bodyString2 != null) {
                writeGzipBody(con, bodyString2.getBytes());
            }
            // getResponseCode completes the exchange, so headers and body are read only after it.
            statusCode = con.getResponseCode();
            DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + statusCode);
            processResponseHeader(con);
            logResponseHeader(con);
            // For an error status HttpURLConnection throws here; the catch below then logs it and
            // null is returned.
            stream = con.getInputStream();
            if (stream != null) {
                responseBytes = readStream(stream);
                if (responseBytes != null) {
                    String responseString = new String(responseBytes);
                    DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + responseString);
                    // A body that is not valid JSON is only printed; the response is still built
                    // from the raw text.
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        jsonObject.getInt(StringDecoder.decodeString("").intern());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
            httpResponse =(responseBytes != null)? new HttpResponse(statusCode, new String(responseBytes)) : new HttpResponse(statusCode, null);
        } catch (Exception e) {
            DebugLogger.e(TAG, StringDecoder.decodeString("").intern() + e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {

                }
            }
            // Runs on success and failure alike, after the stream is closed.
            con.disconnect();
        }
        return httpResponse;
    }

    private void logResponseHeader(URLConnection con) {
        try {
            String header = con.getHeaderField(StringDecoder.decodeString("").intern());
            DebugLogger.d(TAG, StringDecoder.decodeString("").intern() + header);
        } catch (NullPointerException ignore) {

        }
    }

    /**
     * Returns null when the body is null, the URL cannot be built, or any exception occurs;
     * callers must check for it.
     */
    public HttpResponse sendRequest(String method, Map<String, String> headers, String bodyString) {
        Map<String, String> requestMap = appendCachedData(headers);
        HttpResponse response = null;
        try {
            response = executeRequest(method, requestMap, bodyString);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return response;
    }
}
