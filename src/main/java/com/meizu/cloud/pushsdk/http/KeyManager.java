/*
 * Keeps one process-wide secret key that is made with KeyGenerator, saved as Base64 in one
 * SharedPreferences file, and encrypted with a public key read from a second SharedPreferences
 * file, so callers can encrypt payloads and send the wrapped key and a saved token with them. init
 * builds the single instance. Its constructor restores saved values through loadFromPrefs, then
 * fills in whatever is missing, downloading the public key over HTTP via fetchPublicKey when none
 * is stored. encrypt, getEncryptedAesKeyBase64 and getToken then read the fields set up here, and
 * getInstance throws if init has not run.
 */
package com.meizu.cloud.pushsdk.http;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.meizu.cloud.pushinternal.DebugLogger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;

public class KeyManager {
    /**
     * Set only by init while holding lock, and null until then, which getInstance turns into an
     * exception.
     */
    private static KeyManager instance;
    private static final Object lock;
    /**
     * Raw secret key bytes: 16 bytes when produced by generateAesKey, otherwise whatever decodes
     * from the saved Base64 string.
     */
    private byte[] aesKey;
    /**
     * NO_WRAP Base64 text of aesKey, kept so the same text can be written to keyPrefs.
     */
    private byte[] aesKeyBase64;
    /**
     * Holds the token, the wrapped key and the raw key. The constructor clears all of it when no
     * public key can be found.
     */
    private final SharedPreferences keyPrefs;
    /**
     * Result of encrypting aesKey with publicKey. Null or empty means the wrapped form still has
     * to be produced.
     */
    private byte[] encryptedAesKey;
    private byte[] encryptedAesKeyBase64;
    private PublicKey publicKey;
    /**
     * Separate store for the downloaded public key, so clearing keyPrefs leaves it in place.
     */
    private final SharedPreferences remotePrefs;
    private long timestamp = 0L;
    /**
     * Bytes of the string passed to setToken or restored from keyPrefs. It stays null until one of
     * those happens.
     */
    private byte[] token;

    private KeyManager(Context context) {
        this.keyPrefs = context.getSharedPreferences(StringDecoder.decodeString("").intern(), 0);
        this.remotePrefs = context.getSharedPreferences(StringDecoder.decodeString("").intern(), 0);
        this.keyPrefs.getLong(StringDecoder.decodeString("").intern(), 0L);
        // Saved values are restored first, so the branches below can tell which parts still need
        // to be created.
        this.loadFromPrefs();
        // Reuse a stored AES key if present; otherwise generate one, fetching the public key first if needed
        if (this.aesKey != null && this.aesKey.length != 0) {
            // A saved key with no wrapped copy is wrapped again only if a public key loads.
            // Otherwise encryptedAesKey stays empty, while encrypt still works with the raw key.
            if ((this.encryptedAesKey == null || this.encryptedAesKey.length == 0) && (this.publicKey = this.loadPublicKey(context)) != null) {
                this.encryptAesKey();
            }
        } else if ((this.publicKey = this.loadPublicKey(context)) != null) {
            this.setupKeys();
        } else {
            // Clearing keyPrefs here also drops any saved token and wrapped key before a new key
            // is made.
            this.keyPrefs.edit().clear().apply();
            try {
                // Blocking network call on whatever thread calls init. An IOException is only
                // printed, which leaves publicKey and aesKey null, so encrypt returns null
                // afterwards.
                this.fetchPublicKey();
                if ((this.publicKey = this.loadPublicKey(context)) != null) {
                    this.setupKeys();
                }
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Does not create the instance. init(Context) must have run first, or this throws
     * IllegalStateException.
     */
    public static KeyManager getInstance() {
        if (KeyManager.instance == null) {
            throw new IllegalStateException(StringDecoder.decodeString("").intern());
        }
        return KeyManager.instance;
    }

    /**
     * Reads one byte at a time until end of stream and converts the bytes with the platform
     * default charset. A read error returns null, which the caller's isEmpty check treats like an
     * empty body.
     */
    private String readStream(InputStream in) {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            int read;
            while ((read = in.read()) != -1) {
                byteArrayOutputStream.write(read);
            }
            return byteArrayOutputStream.toString();
        } catch (IOException ex2) {
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
            } catch (IOException ex) {
            }
        }
    }

    /**
     * The outer null test skips locking once the instance exists. The inner test stops two threads
     * that both passed the first test from each building an instance. Later calls ignore their
     * Context.
     */
    public static void init(Context context) {
        if (KeyManager.instance == null) {
            synchronized (KeyManager.lock) {
                if (KeyManager.instance == null) {
                    KeyManager.instance = new KeyManager(context);
                }
            }
        }
    }

    /**
     * Returns null when remotePrefs has no key string, or when the decoded bytes cannot be parsed
     * as an X.509-encoded key for the named algorithm. The context argument is not read.
     */
    private PublicKey loadPublicKey(Context context) {
        this.logDebug(StringDecoder.decodeString("").intern());
        final String string = this.remotePrefs.getString(StringDecoder.decodeString("").intern(), "");
        if (!TextUtils.isEmpty(string)) {
            try {
                return KeyFactory.getInstance(StringDecoder.decodeString("").intern()).generatePublic(new X509EncodedKeySpec(Base64.decode(string, 2)));
            } catch (NoSuchAlgorithmException ex) {
                ex.printStackTrace();
            } catch (InvalidKeySpecException ex2) {
                ex2.printStackTrace();
            }
        }
        return null;
    }

    private void logDebug(final String s) {
        DebugLogger.d(StringDecoder.decodeString("").intern(), s);
    }

    private void logError(final String s) {
        DebugLogger.e(StringDecoder.decodeString("").intern(), s);
    }

    /**
     * Stores the key string from the response in remotePrefs only when the body's integer status
     * field equals 200. It does not parse the key, so the caller reloads it through loadPublicKey.
     */
    private void fetchPublicKey() throws IOException {
        URL mUrl = null;
        try {
            mUrl = new URL(StringDecoder.decodeString("").intern());
        } catch (MalformedURLException e) {
            // If the URL cannot be parsed, the fetch ends without error, so the constructor simply
            // finds no public key.
            return;
        }
        final HttpURLConnection httpURLConnection = (HttpURLConnection)mUrl.openConnection();
        httpURLConnection.setDoInput(true);
        httpURLConnection.setUseCaches(false);
        try {
            httpURLConnection.setRequestMethod(StringDecoder.decodeString("").intern());
        } catch (ProtocolException ex3) {
            ex3.printStackTrace();
        }
        httpURLConnection.setRequestProperty(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
        InputStream inputStream = null;
        try {
            final int responseCode = httpURLConnection.getResponseCode();
            this.logDebug(StringDecoder.decodeString("").intern() + responseCode);
            // For error responses getInputStream throws, and the IOException propagates to the
            // caller after the finally block disconnects.
            inputStream = httpURLConnection.getInputStream();
            if (inputStream != null) {
                final String stream = this.readStream(inputStream);
                this.logDebug(StringDecoder.decodeString("").intern() + stream);
                if (!TextUtils.isEmpty(stream)) {
                    try {
                        final JSONObject jsonObject = new JSONObject(stream);
                        // getInt throws when the field is missing or not numeric, which lands in
                        // the catch below, so a malformed body is only logged and remotePrefs
                        // stays unchanged.
                        if (jsonObject.getInt(StringDecoder.decodeString("").intern()) == 200) {
                            final String string = jsonObject.getString(StringDecoder.decodeString("").intern());
                            final SharedPreferences.Editor edit = this.remotePrefs.edit();
                            edit.putString(StringDecoder.decodeString("").intern(), string);
                            // apply writes to disk later, but the in-memory preferences update at
                            // once, so the constructor's immediate loadPublicKey sees the new
                            // value.
                            edit.apply();
                        }
                    } catch (Exception ex) {
                        this.logError(StringDecoder.decodeString("").intern() + ex.getMessage());
                    }
                }
            }
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException ex2) {
                }
            }
            httpURLConnection.disconnect();
        }
    }

    /**
     * Each of the three values is assigned only when its stored string is non-empty, so missing
     * entries leave their fields null.
     */
    private void loadFromPrefs() {
        this.logDebug(StringDecoder.decodeString("").intern());
        final String string = this.keyPrefs.getString(StringDecoder.decodeString("").intern(), "");
        this.logDebug(StringDecoder.decodeString("").intern() + string);
        if (!TextUtils.isEmpty(string)) {
            this.token = string.getBytes();
        }
        final String string2 = this.keyPrefs.getString(StringDecoder.decodeString("").intern(), "");
        this.logDebug(StringDecoder.decodeString("").intern() + string2);
        if (!TextUtils.isEmpty(string2)) {
            this.encryptedAesKeyBase64 = string2.getBytes();
            // Both the Base64 text and its decoded bytes are kept, so either form can be handed
            // out without converting again.
            this.encryptedAesKey = Base64.decode(this.encryptedAesKeyBase64, 2);
        }
        final String string3 = this.keyPrefs.getString(StringDecoder.decodeString("").intern(), "");
        this.logDebug(StringDecoder.decodeString("").intern());
        if (!TextUtils.isEmpty(string3)) {
            this.aesKeyBase64 = string3.getBytes();
            this.aesKey = Base64.decode(this.aesKeyBase64, 2);
            this.logDebug(StringDecoder.decodeString("").intern());
        }
    }

    /**
     * Order matters: encryptAesKey wraps whatever aesKey holds, so the key has to be generated
     * first.
     */
    private void setupKeys() {
        this.generateAesKey();
        this.encryptAesKey();
    }

    private void generateAesKey() {
        try {
            final KeyGenerator instance = KeyGenerator.getInstance(StringDecoder.decodeString("").intern());
            // The size is in bits, so the key is 16 bytes, and encrypt reuses those same 16 bytes.
            instance.init(128);
            this.aesKey = instance.generateKey().getEncoded();
            this.aesKeyBase64 = Base64.encode(this.aesKey, 2);
            this.logDebug(StringDecoder.decodeString("").intern());
            final SharedPreferences.Editor edit = this.keyPrefs.edit();
            edit.putString(StringDecoder.decodeString("").intern(), new String(this.aesKeyBase64));
            edit.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Encrypts the raw key with publicKey and saves the Base64 result. Mode 1 is
     * Cipher.ENCRYPT_MODE, and publicKey must be set before this call.
     */
    private void encryptAesKey() {
        try {
            final Cipher instance = Cipher.getInstance(StringDecoder.decodeString("").intern());
            instance.init(1, this.publicKey);
            this.encryptedAesKey = instance.doFinal(this.aesKey);
            this.encryptedAesKeyBase64 = Base64.encode(this.encryptedAesKey, 2);
            this.logDebug(StringDecoder.decodeString("").intern() + new String(this.encryptedAesKeyBase64));
            final SharedPreferences.Editor edit = this.keyPrefs.edit();
            edit.putString(StringDecoder.decodeString("").intern(), new String(this.encryptedAesKeyBase64));
            edit.apply();
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex2) {
            ex2.printStackTrace();
        } catch (BadPaddingException ex3) {
            ex3.printStackTrace();
        } catch (IllegalBlockSizeException ex4) {
            ex4.printStackTrace();
        } catch (InvalidKeyException ex5) {
            ex5.printStackTrace();
        }
    }

    /**
     * Keeps the token as platform-default bytes and saves the same text. A null argument throws
     * before anything is stored.
     */
    public void setToken(final String s) {
        this.token = s.getBytes();
        final SharedPreferences.Editor edit = this.keyPrefs.edit();
        edit.putString(StringDecoder.decodeString("").intern(), new String(this.token));
        edit.apply();
    }

    /**
     * Returns null when no key is loaded, when the input is null or empty, or when the cipher
     * raises any of the caught exceptions. Otherwise it returns the ciphertext made with the
     * stored key.
     */
    public byte[] encrypt(final byte[] array) {
        if (this.aesKey == null || this.aesKey.length == 0) {
            this.logError(StringDecoder.decodeString("").intern());
            return null;
        }
        if (array == null || array.length == 0) {
            this.logError(StringDecoder.decodeString("").intern());
            return null;
        }
        this.logDebug(StringDecoder.decodeString("").intern() + new String(Base64.encode(array, 2)));
        this.logDebug(StringDecoder.decodeString("").intern());
        try {
            final Cipher instance = Cipher.getInstance(StringDecoder.decodeString("").intern());
            // The AES key doubles as the IV
            instance.init(1, new SecretKeySpec(this.aesKey, StringDecoder.decodeString("").intern()), new IvParameterSpec(this.aesKey));
            final byte[] doFinal = instance.doFinal(array);
            this.logDebug(StringDecoder.decodeString("").intern() + new String(Base64.encode(doFinal, 2)));
            this.logDebug(StringDecoder.decodeString("").intern());
            return doFinal;
        } catch (NoSuchAlgorithmException ex) {
            ex.printStackTrace();
        } catch (NoSuchPaddingException ex2) {
            ex2.printStackTrace();
        } catch (InvalidKeyException ex3) {
            ex3.printStackTrace();
        } catch (BadPaddingException ex4) {
            ex4.printStackTrace();
        } catch (IllegalBlockSizeException ex5) {
            ex5.printStackTrace();
        } catch (InvalidAlgorithmParameterException ex6) {
            ex6.printStackTrace();
        }
        return null;
    }

    /**
     * Returns the field's own array, null until a key has been wrapped or restored.
     */
    public byte[] getEncryptedAesKeyBase64() {
        return this.encryptedAesKeyBase64;
    }

    /**
     * Null until setToken runs or a saved token is restored.
     */
    public byte[] getToken() {
        return this.token;
    }

    static {
        // Created in the static initializer, so init always has a non-null monitor to lock.
        lock = new Object();
    }
}
