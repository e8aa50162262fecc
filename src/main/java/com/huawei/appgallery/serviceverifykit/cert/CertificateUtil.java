/*
 * Verifies certificates and signed data with java.security. It loads an X.509 certificate from the
 * app assets and parses a JSON array of encoded certificates into X509Certificate objects. It
 * checks such a chain against a signer certificate, checks data signatures, and compares a field
 * taken from a certificate's subject name. parseCertChain turns JSON strings into bytes through
 * ByteCodec and then into certificates, producing lists in the form verifyCertChain takes. Every
 * method is static and keeps no shared state; the checked exceptions it catches are logged through
 * VerifyLogger and reported as null, an empty list or false.
 */
package com.huawei.appgallery.serviceverifykit.cert;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.appgallery.serviceverifykit.cert.log.VerifyLogger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateExpiredException;
import java.security.cert.CertificateFactory;
import java.security.cert.CertificateNotYetValidException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

public class CertificateUtil {

    /**
     * Looks for the token followed by a decoded marker in an upper-cased copy of info. It returns
     * the text from one character past the token up to the next occurrence of a second decoded
     * string, or to the end of info if none follows. Only info is upper-cased, so callers must
     * pass an upper-case token; a missing token gives null.
     */
    private static String extractValue(String info, String token) {
        String search = token + StringDecoder.decodeString("").intern();
        int begins = info.toUpperCase(Locale.getDefault()).indexOf(search);
        if (begins == -1) {
            return null;
        }

        int ends = info.indexOf(StringDecoder.decodeString("").intern(), begins);
        String theVal;
        // The + 1 skips one character after the token: a token of length 2 found at index 4 gives
        // a value starting at index 7.
        int searchLength = begins + token.length() + 1;
        if (ends != -1) {
            theVal = info.substring(searchLength, ends);
        } else {
            theVal = info.substring(searchLength);
        }

        return theVal;
    }

    /**
     * Reads the certificate from the assets folder.
     */
    public static X509Certificate loadAssetCertificate(Context context) {
        String closeError = StringDecoder.decodeString("").intern();
        String tag = StringDecoder.decodeString("").intern();
        InputStream inputStream = null;
        X509Certificate certificate = null;
        try {
            // Returns null after logging if the asset is missing, cannot be read or does not parse
            // as a certificate of the configured type.
            inputStream = context.getResources().getAssets().open(StringDecoder.decodeString("").intern());
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decodeString("").intern());
            certificate = (X509Certificate) certificateFactory.generateCertificate(inputStream);
        } catch (Resources.NotFoundException exp) {
            VerifyLogger.INSTANCE.logError(tag, StringDecoder.decodeString("").intern());
        } catch (IOException exp) {
            VerifyLogger.INSTANCE.logError(tag, StringDecoder.decodeString("").intern());
        } catch (CertificateException exp) {
            VerifyLogger.INSTANCE.logError(tag, StringDecoder.decodeString("").intern());
        } finally {
            // Closing in finally releases the stream on both success and failure; a close error is
            // only logged and does not discard a certificate already parsed.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException exception) {
                    VerifyLogger.INSTANCE.logError(tag, closeError);
                }
            }
        }

        return certificate;
    }

    /**
     * Null or empty text returns null before decoding; otherwise the bytes from ByteCodec.decode
     * go to the byte overload.
     */
    private static X509Certificate parseCertificate(String cert) {
        if (TextUtils.isEmpty(cert)) {
            return null;
        }

        return parseCertificate(ByteCodec.decode(cert));
    }

    /**
     * Returns null for null or empty input, for a parse error, or for a parsed certificate that is
     * not X.509.
     */
    private static X509Certificate parseCertificate(byte[] in) {
        if (in == null || in.length == 0) {
            return null;
        }

        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance(StringDecoder.decodeString("").intern());
            Certificate parsed = certificateFactory.generateCertificate(new ByteArrayInputStream(in));
            if (parsed instanceof X509Certificate) {
                return (X509Certificate) parsed;
            }
        } catch (CertificateException exp) {
            VerifyLogger.INSTANCE.logError(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + exp.getMessage());
        }

        return null;
    }

    /**
     * Counts as a CA only when the basic constraints mark it as one and the key usage allows
     * signing certificates; a null certificate fails.
     */
    private static boolean isCaCertificate(X509Certificate cert) {
        if (cert == null) {
            return false;
        }

        if (cert.getBasicConstraints() == -1) { //The certificate is not of type CA.
            return false;
        }
        // getKeyUsage returns null when the extension is absent, so the null test has to come
        // before indexing.
        if (cert.getKeyUsage() == null || !cert.getKeyUsage()[5]) { //keyCertSign
            return false;
        }

        return true;
    }

    /**
     * Check whether the certificate's subject is equal to the specific value.
     *
     * @param certificate certificate.
     * @param until       Items to compare
     * @return The subject is the same as the specific value.
     */
    public static boolean isSubjectMatch(X509Certificate certificate, String until) {
        return isSubjectFieldMatch(certificate, StringDecoder.decodeString("").intern(), until);
    }

    /**
     * The extracted value is compared exactly and case-sensitively; a missing field gives null,
     * which never equals the non-empty expected value.
     */
    private static boolean isSubjectFieldMatch(X509Certificate certificate, String className, String until) {
        if (certificate == null || TextUtils.isEmpty(className) || TextUtils.isEmpty(until)) {
            return false;
        }

        String name = extractValue(certificate.getSubjectDN().getName(), className);
        return until.equals(name);
    }

    /**
     * Verifies the certificate chain.
     * Starting with the key of the given certificate, each element of the chain is verified,
     * from the last one to the first, with the key of the one verified before it.
     * All certificates must be valid, and every element after the first must be a CA certificate.
     *
     * @param signer signer.
     * @param certs  certificate chain.
     * @return verification results.
     */
    public static boolean verifyCertChain(X509Certificate signer, List<X509Certificate> certs) {
        if (certs == null || certs.size() == 0) {
            return false;
        }

        String logTag = StringDecoder.decodeString("").intern();

        if (signer == null) {
            VerifyLogger.INSTANCE.logError(logTag, StringDecoder.decodeString("").intern());
            return false;
        }

        // The signer's validity dates are checked first, because its key is the first link in the
        // verification.
        try {
            signer.checkValidity();
        } catch (CertificateExpiredException exp) {
            VerifyLogger.INSTANCE.logError(logTag, StringDecoder.decodeString("").intern() + exp.getMessage());
            return false;
        } catch (CertificateNotYetValidException exp) {
            VerifyLogger.INSTANCE.logError(logTag, StringDecoder.decodeString("").intern() + exp.getMessage());
            return false;
        }

        PublicKey publicKey = signer.getPublicKey();
        // Walks from the end toward index 0. For [a, b, c], c is verified with the signer's key, b
        // with c's key and a with b's key, so the signer must have issued the last element. Each
        // certificate's dates are checked after its signature.
        for (int i = certs.size() - 1; i >= 0; i--) {
            X509Certificate cert = certs.get(i);

            try {
                // A null entry fails the whole chain instead of being skipped.
                if (cert == null) {
                    return false;
                }

                cert.verify(publicKey);
                cert.checkValidity();
                publicKey = cert.getPublicKey();
            } catch (CertificateException | NoSuchAlgorithmException | InvalidKeyException |
                     NoSuchProviderException | SignatureException exp) {
                VerifyLogger.INSTANCE.logError(logTag, StringDecoder.decodeString("").intern() + exp.getMessage());
                return false;
            }
        }

        // Runs only after every signature and date check has passed; index 0 is exempt from the CA
        // test, so the first element may be an end-entity certificate.
        return areIntermediatesCa(certs);
    }

    /**
     * Checks whether data are signed using the certificate
     *
     * @param certificate certificate.
     * @param data        statement.
     * @param sign        sign.
     * @return Results.
     */
    public static boolean verifySignature(X509Certificate certificate, byte[] data, byte[] sign) {
        String log = StringDecoder.decodeString("").intern();
        // Empty signatures are rejected, but empty data is accepted.
        if (certificate == null || data == null || sign == null || sign.length == 0) {
            VerifyLogger.INSTANCE.logWarn(log, StringDecoder.decodeString("").intern());
            return false;
        }

        try {
            // Uses the algorithm named in the certificate's own signature, so the data must be
            // signed with that same algorithm and with the private key matching the certificate's
            // public key.
            Signature signature = Signature.getInstance(certificate.getSigAlgName());
            signature.initVerify(certificate.getPublicKey());
            signature.update(data);
            return signature.verify(sign);
        } catch (NoSuchAlgorithmException | SignatureException | InvalidKeyException exp) {
            VerifyLogger.INSTANCE.logError(log, StringDecoder.decodeString("").intern(), exp);
        }

        return false;
    }

    private static boolean areIntermediatesCa(List<X509Certificate> certs) {
        // Starts at index 1, so a one-element list always passes.
        for (int i = 1; i < certs.size(); i++) {
            if (!isCaCertificate(certs.get(i))) {
                return false;
            }
        }

        return true;
    }

    /**
     * Chains with fewer than two entries, and invalid JSON, come back as an empty list, which
     * verifyCertChain rejects.
     */
    public static List<X509Certificate> parseCertChain(String children) {
        List<String> certs = parseCertStrings(children);
        return toCertificates(certs);
    }

    private static List<X509Certificate> toCertificates(List<String> certs) {
        String logTag = StringDecoder.decodeString("").intern();
        if (certs == null) {
            VerifyLogger.INSTANCE.logWarn(logTag, StringDecoder.decodeString("").intern());
            return new ArrayList<>();
        }

        List<X509Certificate> destList = new ArrayList<>(certs.size());
        // Entries that fail to parse are dropped. The result can then be shorter than the input,
        // and later certificates move down one index, which changes the positions verifyCertChain
        // checks.
        for (String certUntil : certs) {
            X509Certificate certificate = parseCertificate(certUntil);
            if (certificate == null) {
                VerifyLogger.INSTANCE.logError(logTag, StringDecoder.decodeString("").intern());
                continue;
            }
            destList.add(certificate);
        }

        return destList;
    }

    /**
     * Runs the same check as isSubjectMatch, but against a different subject field token.
     */
    public static boolean isSubjectMatchFor(X509Certificate certificate, String until) {
        return isSubjectFieldMatch(certificate, StringDecoder.decodeString("").intern(), until);
    }

    private static List<String> parseCertStrings(String chainUntil) {
        try {
            JSONArray certChainStr = new JSONArray(chainUntil);
            int len = certChainStr.length();
            // A single-element array counts as no chain: ["x"] gives an empty list, while a
            // three-element array gives three strings.
            if (len <= 1) {
                return Collections.emptyList();
            }

            List<String> certList = new ArrayList<>(certChainStr.length());
            for (int i = 0; i < certChainStr.length(); i++) {
                certList.add(certChainStr.getString(i));
            }

            return certList;
        } catch (JSONException exp) {
            VerifyLogger.INSTANCE.logError(StringDecoder.decodeString("").intern(), StringDecoder.decodeString("").intern() + exp.getMessage());
        }

        return Collections.emptyList();
    }
}
