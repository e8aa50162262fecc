/*
 * Signs strings with a private key kept in the platform key store and checks signatures against a
 * given public key. The constructor loads the shared static key store and subject principal, then
 * creates a key pair under a fixed alias if none exists; that order matters because generation
 * reads sSubject. The private and public keys are read back from the store entry on first request
 * and cached in static fields shared by every instance. sign encodes the text, signs it and
 * returns Base64 without line breaks, while verify works only on its arguments. Failures are
 * printed and logged and end as null or false.
 */
package com.vivo.push.crypto;

import android.content.Context;
import android.os.Build;
import android.security.KeyPairGeneratorSpec;
import android.text.TextUtils;
import android.util.Base64;

import apkmanager.stringen.v1.StringDecoder;

import com.vivo.push.util.PushLogger;

import java.math.BigInteger;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.util.Calendar;

import javax.security.auth.x500.X500Principal;

public final class KeyStoreRsaSigner implements Signer {
    /**
     * Static caches: once set they serve every instance, and they stay null after a failed lookup
     * so the next call retries.
     */
    private static PrivateKey privateKey;
    private static PublicKey publicKey;
    /**
     * Replaced on every constructor call through initKeyStore; it is set before load, so it may be
     * non-null even if loading threw.
     */
    private static KeyStore sKeyStore;
    /**
     * Subject for the generated certificate; null until initKeyStore reaches its last step.
     */
    private static X500Principal sSubject;
    private Context context;

    public KeyStoreRsaSigner(Context context) {
        this.context = context;
        try {
            initKeyStore();
            createKeyPairIfAbsent(context);
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
        }
    }

    /**
     * Without a context only a debug line is written. When the alias is absent it builds a spec
     * from the application context with a fixed serial number and a validity running from now to
     * the end date, then generates the pair; the returned pair is dropped because callers read it
     * back from sKeyStore by alias. Below API 18 nothing is generated.
     */
    private static void createKeyPairIfAbsent(Context context) {
        String alias = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        try {
            if (context == null) {
                PushLogger.debug(tag, "");
            } else if (!hasAlias(alias)) {
                Calendar start = Calendar.getInstance();
                Calendar end = Calendar.getInstance();
                // Certificate valid for 999 years
                end.add(1, 999);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    KeyPairGeneratorSpec spec = new KeyPairGeneratorSpec.Builder(context.getApplicationContext()).setAlias(alias).setSubject(sSubject).setSerialNumber(BigInteger.valueOf(1337L)).setStartDate(start.getTime()).setEndDate(end.getTime()).build();
                    KeyPairGenerator generator = KeyPairGenerator.getInstance(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern());
                    generator.initialize(spec);
                    generator.generateKeyPair();
                }
            } else {
                PushLogger.debug(tag, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            PushLogger.error(tag, sb.toString());
        }
    }

    /**
     * Returns the cached key if present; otherwise it needs a non-null context, creates the pair
     * when the alias is missing, and caches the private key only when the entry is a
     * PrivateKeyEntry. Any other entry type, a null entry or an exception yields null without
     * caching.
     */
    private static PrivateKey getPrivateKey(Context context) {
        String alias = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        try {
            PrivateKey cached = privateKey;
            if (cached != null) {
                return cached;
            }
            if (context == null) {
                PushLogger.debug(tag, StringDecoder.decodeString("").intern());
                return null;
            }
            if (!hasAlias(alias)) {
                createKeyPairIfAbsent(context);
            }
            KeyStore.Entry entry = sKeyStore.getEntry(alias, null);
            if (entry instanceof KeyStore.PrivateKeyEntry) {
                PrivateKey loaded = ((KeyStore.PrivateKeyEntry) entry).getPrivateKey();
                privateKey = loaded;
                return loaded;
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            PushLogger.error(tag, sb.toString());
        }
        return null;
    }

    private static void initKeyStore() {
        try {
            KeyStore instance = KeyStore.getInstance(StringDecoder.decodeString("").intern());
            sKeyStore = instance;
            instance.load(null);
            // Only reached when getInstance and load succeed, so sSubject stays unset when either
            // throws.
            sSubject = new X500Principal(StringDecoder.decodeString("").intern());
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
        }
    }

    private static boolean hasAlias(String alias) {
        // An empty alias is reported absent without touching the store.
        if (TextUtils.isEmpty(alias)) {
            return false;
        }
        try {
            // Lazy retry for callers that run before any constructor; if the store is still null,
            // the call below throws and false is returned.
            if (sKeyStore == null) {
                initKeyStore();
            }
            return sKeyStore.containsAlias(alias);
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return false;
        }
    }

    @Override
    public final String sign(String data) {
        String tag = StringDecoder.decodeString("").intern();
        try {
            if (!TextUtils.isEmpty(data)) {
                if (getPrivateKey(this.context) != null) {
                    byte[] bytes = data.getBytes(StringDecoder.decodeString("").intern());
                    // Returns the key cached by the check above, so the store is not read a second
                    // time.
                    PrivateKey key = getPrivateKey(this.context);
                    Signature signer = Signature.getInstance(StringDecoder.decodeString("").intern());
                    signer.initSign(key);
                    signer.update(bytes);
                    // Flag 2 is Base64.NO_WRAP, so the result has no line breaks.
                    String signature = Base64.encodeToString(signer.sign(), 2);
                    StringBuilder sb = new StringBuilder();
                    sb.append(data.hashCode());
                    sb.append(StringDecoder.decodeString("").intern());
                    sb.append(signature);
                    // The debug log holds the input's hash code and the signature, not the input
                    // text.
                    PushLogger.debug(tag, sb.toString());
                    return signature;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            PushLogger.error(tag, sb.toString());
        }
        // Reached for empty or null data, a missing key, or any exception.
        return null;
    }

    @Override
    public final PublicKey getPublicKey() {
        String alias = StringDecoder.decodeString("").intern();
        try {
            PublicKey cached = publicKey;
            if (cached != null) {
                return cached;
            }
            if (!hasAlias(alias)) {
                createKeyPairIfAbsent(this.context);
            }
            KeyStore.Entry entry = sKeyStore.getEntry(alias, null);
            if (!(entry instanceof KeyStore.PrivateKeyEntry)) {
                return null;
            }
            // The public key comes from the certificate stored with the private key entry and is
            // cached only after this succeeds.
            PublicKey loaded = ((KeyStore.PrivateKeyEntry) entry).getCertificate().getPublicKey();
            publicKey = loaded;
            return loaded;
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return null;
        }
    }

    @Override
    public final boolean verify(byte[] data, PublicKey key, byte[] signature) {
        try {
            Signature verifier = Signature.getInstance(StringDecoder.decodeString("").intern());
            verifier.initVerify(key);
            verifier.update(data);
            return verifier.verify(signature);
        } catch (Exception e) {
            e.printStackTrace();
            StringBuilder sb = new StringBuilder(StringDecoder.decodeString("").intern());
            sb.append(e.getMessage());
            String message = sb.toString();
            PushLogger.error(StringDecoder.decodeString("").intern(), message);
            return false;
        }
    }
}
