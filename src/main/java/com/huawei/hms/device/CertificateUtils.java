/*
 * Loads, parses and checks X.509 certificates: a named certificate from a keystore asset,
 * certificates from Base64 text or from a JSON array of Base64 strings, subject-field matching,
 * signature checks and chain validation against a root. A typical path parses a JSON list with
 * parseCertificateChain, then verifyChain walks it from the root's key, with each certificate's
 * key verifying the next. It finally requires every certificate but the last to be a CA. The
 * exceptions each method catches are logged through HMSLog and turned into null, false or an empty
 * list. All methods are static and share no state.
 */
package com.huawei.hms.device;

import android.content.Context;
import android.text.TextUtils;

import apkmanager.stringen.v1.StringDecoder;

import com.huawei.hms.support.log.HMSLog;
import com.huawei.hms.support.log.common.Base64;
import com.huawei.hms.utils.IOUtils;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.PublicKey;
import java.security.Signature;
import java.security.SignatureException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Used for certificate verification.
 *
 */
public class CertificateUtils {

    /**
     * Searches an upper-cased copy of the DN for fieldMark plus a marker, then cuts from past the
     * mark and one more character up to the next delimiter, or to the end if there is none. The
     * value comes from the original DN, so its case is kept. Because only the DN is upper-cased,
     * fieldMark must already be upper case to match. Returns null when the mark is absent.
     */
    public static String extractField(String subjectDN, String fieldMark) {
        String upperDN = subjectDN.toUpperCase(Locale.getDefault());
        String fieldValue;
        int markIndex = upperDN.indexOf(fieldMark + StringDecoder.decodeString("").intern());
        if (markIndex == -1) {
            return null;
        }
        int endIndex = subjectDN.indexOf(StringDecoder.decodeString("").intern(), markIndex);
        if (endIndex != -1) {
            fieldValue = subjectDN.substring(markIndex + fieldMark.length() + 1, endIndex);
        } else {
            fieldValue = subjectDN.substring(markIndex + fieldMark.length() + 1);
        }
        return fieldValue;
    }

    /**
     * loadDefaultCertificate
     *
     * @param context context
     * @return X509Certificate
     */
    public static X509Certificate loadDefaultCertificate(Context context) {
        String certName = StringDecoder.decodeString("").intern();
        return loadCertificate(context, certName);
    }

    /**
     * loadCertificate
     *
     * @param context   context
     * @param certName certName
     * @return X509Certificate
     */
    public static X509Certificate loadCertificate(Context context, String certName) {
        String tag = StringDecoder.decodeString("").intern();

        // Rejects a missing context or an empty alias before any asset is opened.
        if ((context == null) || (TextUtils.isEmpty(certName))) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            return null;
        }
        X509Certificate certChain = null;
        InputStream inputStream = null;
        try {
            KeyStore store = KeyStore.getInstance(StringDecoder.decodeString("").intern());
            // Opens a fixed asset regardless of certName; certName only selects the alias inside
            // that keystore.
            inputStream = context.getAssets().open(StringDecoder.decodeString("").intern());
            char[] password = "".toCharArray();
            store.load(inputStream, password);
            if (!store.containsAlias(certName)) {
                HMSLog.e(tag, StringDecoder.decodeString("").intern() + certName);
                return null;
            }
            Certificate certificate = store.getCertificate(certName);
            if (certificate instanceof X509Certificate) {
                certChain = (X509Certificate) certificate;
                // An expired or not-yet-valid certificate throws a CertificateException subtype,
                // which the catch below turns into null.
                certChain.checkValidity();
            } else {
                return null;
            }
        } catch (KeyStoreException | IOException | CertificateException
            | NoSuchAlgorithmException error) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern() + error.getMessage());
            return null;
        } finally {
            // Runs on every exit above, including the early returns, so the asset stream is closed
            // in all cases.
            IOUtils.closeQuietly(inputStream);
        }
        return certChain;
    }

    /**
     * parseCertificate
     *
     * @param encodedCertificate encodedCertificate
     * @return X509Certificate
     */
    public static X509Certificate parseCertificate(String encodedCertificate) {
        if (TextUtils.isEmpty(encodedCertificate)) {
            return null;
        }
        X509Certificate certificate = null;
        try {
            // An IllegalArgumentException from decoding is logged and leaves the result null;
            // CertificateException is handled inside parseCertificateBytes, which also returns
            // null.
            byte[] certBytes = Base64.decode(encodedCertificate);
            certificate = CertificateUtils.parseCertificateBytes(certBytes);
        } catch (IllegalArgumentException error) {
            String message = StringDecoder.decodeString("").intern() + error.getMessage();
            String tag = StringDecoder.decodeString("").intern();
            HMSLog.e(tag, message);
        }
        return certificate;
    }

    /**
     * parseCertificateBytes
     *
     * @param certificateBytes certificateBytes
     * @return X509Certificate
     */
    public static X509Certificate parseCertificateBytes(byte[] certificateBytes) {
        X509Certificate certificate = null;
        try {
            CertificateFactory certificateFactory =
                CertificateFactory.getInstance(StringDecoder.decodeString("").intern());
            // Reads the first certificate from the bytes; on CertificateException the initial null
            // is returned.
            certificate = (X509Certificate) certificateFactory
                .generateCertificate(new ByteArrayInputStream(certificateBytes));
        } catch (CertificateException error) {
            String message = StringDecoder.decodeString("").intern() + error.getMessage();
            String tag = StringDecoder.decodeString("").intern();
            HMSLog.e(tag, message);
        }
        return certificate;
    }

    /**
     * isCertificateAuthority
     *
     * @param certificate certificate
     * @return boolean
     */
    public static boolean isCertificateAuthority(X509Certificate certificate) {
        if (certificate == null) {
            return false;
        }
        // getBasicConstraints returns -1 when the certificate is not marked as a CA, and otherwise
        // the path length limit, so any value other than -1 passes this step.
        if (certificate.getBasicConstraints() == -1) {
            return false;
        }
        boolean[] keyUsage = certificate.getKeyUsage();
        // index 5 of the key usage flags is keyCertSign
        int keyCertIndex = 5;
        // A missing key-usage extension (null) or a too-short array also fails, so a CA basic
        // constraint alone is not enough.
        return keyUsage != null && keyCertIndex < keyUsage.length && keyUsage[keyCertIndex];
    }

    /**
     * matchesSubject
     *
     * @param certificate certificate
     * @param subjectValue subjectValue
     * @return boolean
     */
    public static boolean matchesSubject(X509Certificate certificate,
        String subjectValue) {
        String fieldName = StringDecoder.decodeString("").intern();
        return matchesSubjectField(certificate, fieldName, subjectValue);
    }

    /**
     * matchesSubjectDefault
     *
     * @param certificate certificate
     * @param fieldValue fieldValue
     * @return boolean
     */
    public static boolean matchesSubjectDefault(X509Certificate certificate,
        String fieldValue) {
        String fieldName = StringDecoder.decodeString("").intern();
        return matchesSubjectField(certificate, fieldName, fieldValue);
    }

    /**
     * Shared by matchesSubject and matchesSubjectDefault, which differ only in the fieldMark they
     * pass. The match is exact and case-sensitive; when the field is missing, extracted is null
     * and equals returns false.
     */
    public static boolean matchesSubjectField(X509Certificate certificate,
        String fieldMark, String fieldValue) {
        if (certificate == null || TextUtils.isEmpty(fieldMark) || TextUtils.isEmpty(fieldValue)) {
            return false;
        }

        String subjectDN = certificate.getSubjectDN().getName();
        String extracted = extractField(subjectDN, fieldMark);

        return fieldValue.equals(extracted);
    }

    /**
     * verifySignature
     *
     * @param certificate certificate
     * @param data data
     * @param signature signature
     * @return boolean
     */
    public static boolean verifySignature(X509Certificate certificate,
        String data, String signature) {
        try {
            // The data text is encoded with a fixed charset first, so the signature only verifies
            // over that exact byte encoding.
            byte[] dataBytes = data.getBytes(StringDecoder.decodeString("").intern());
            byte[] signatureBytes = Base64.decode(signature);
            return verifySignatureBytes(certificate, dataBytes, signatureBytes);
        } catch (UnsupportedEncodingException | IllegalArgumentException error) {
            String message = StringDecoder.decodeString("").intern() + error.getMessage();
            HMSLog.e(StringDecoder.decodeString("").intern(), message);
            return false;
        }
    }

    /**
     * verifySignatureBytes
     *
     * @param certificate certificate
     * @param data data
     * @param signature signature
     * @return boolean
     */
    public static boolean verifySignatureBytes(X509Certificate certificate,
        byte[] data, byte[] signature) {
        try {
            // The algorithm used is the certificate's own signature algorithm name, not one passed
            // in, so the data signature must use that same algorithm.
            Signature signatureStore = Signature.getInstance(certificate.getSigAlgName());
            PublicKey publicKey = certificate.getPublicKey();
            signatureStore.initVerify(publicKey);

            signatureStore.update(data);
            // A mismatching signature returns false, while malformed signature bytes raise
            // SignatureException, which the catch also turns into false.
            return signatureStore.verify(signature);
        } catch (NoSuchAlgorithmException | SignatureException
            | InvalidKeyException error) {
            String message = StringDecoder.decodeString("").intern() + error.getMessage();
            String tag = StringDecoder.decodeString("").intern();
            HMSLog.e(tag, message);
            return false;
        }
    }

    /**
     * parseCertificateChain
     *
     * @param encodedCertificateListJSON encodedCertificateListJSON
     * @return List<X509Certificate>
     */
    public static List<X509Certificate> parseCertificateChain(
        String encodedCertificateListJSON) {
        // Entries that fail to decode or parse stay in the list as null, and verifyChain then
        // rejects them.
        List<String> encodedCertificateList =
            parseJsonStringList(encodedCertificateListJSON);
        return parseCertificates(encodedCertificateList);
    }


    /**
     * verifyChain
     *
     * @param rootCertificate rootCertificate
     * @param certificateChain certificateChain
     * @return boolean
     */
    public static boolean verifyChain(X509Certificate rootCertificate,
        List<X509Certificate> certificateChain) {
        // A null or empty chain never verifies, even with a valid root.
        if (certificateChain == null || certificateChain.size() == 0) {
            return false;
        }

        String tag = StringDecoder.decodeString("").intern();
        if (rootCertificate == null) {
            HMSLog.e(tag, StringDecoder.decodeString("").intern());
            return false;
        }
        // The chain must run from the certificate the root signed down to the leaf. For [A, B, C],
        // A is checked with the root key, B with A's key, and C with B's key.
        PublicKey signingPublicKey = rootCertificate.getPublicKey();
        for (X509Certificate certificate : certificateChain) {
            if (certificate == null) {
                return false;
            }

            try {
                // Both the validity window and the signature are checked; either failure throws an
                // exception caught below.
                certificate.checkValidity();
                certificate.verify(signingPublicKey);
                signingPublicKey = certificate.getPublicKey();
            } catch (CertificateException | NoSuchAlgorithmException
                | InvalidKeyException | NoSuchProviderException
                | SignatureException error) {
                String message = StringDecoder.decodeString("").intern() + error.getMessage();
                HMSLog.e(tag, message);
                return false;
            }
        }

        // Signatures alone do not show that an issuer may sign certificates, so every certificate
        // except the last, the leaf, must also pass the CA check.
        return areIntermediatesCa(certificateChain);
    }

    /**
     * areIntermediatesCa
     *
     * @param certificateChain certificateChain
     * @return boolean
     */
    public static boolean areIntermediatesCa(List<X509Certificate> certificateChain) {

        // size() - 1 skips the last entry: for three certificates, indexes 0 and 1 are checked,
        // and a single-certificate list returns true without any check.
        for (int i = 0; i < certificateChain.size() - 1; i++) {
            X509Certificate certificate = certificateChain.get(i);

            if (!isCertificateAuthority(certificate)) {
                return false;
            }
        }

        return true;
    }

    public static List<String> parseJsonStringList(String json) {
        List<String> strings;
        try {
            // Invalid JSON is logged and yields an empty list, which becomes an empty chain that
            // verifyChain rejects.
            JSONArray jsonArray = new JSONArray(json);
            if (jsonArray.length() <= 1) return Collections.emptyList();

            strings = new ArrayList<>(jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                // getString converts elements that are not strings to their text form instead of
                // failing.
                strings.add(jsonArray.getString(i));
            }
        } catch (JSONException error) {
            String message = StringDecoder.decodeString("").intern() + error.getMessage();
            String tag = StringDecoder.decodeString("").intern();
            HMSLog.e(tag, message);
            return Collections.emptyList();
        }

        return strings;
    }

    public static List<X509Certificate> parseCertificates(
        List<String> encodedCertificateList) {
        List<X509Certificate> parsedCertificateList =
            new ArrayList<>(encodedCertificateList.size());
        for (String encodedCertificate : encodedCertificateList) {
            // parseCertificate returns null for empty or unparseable entries; the null is kept so
            // positions in the result match the input.
            X509Certificate x509Certificate = parseCertificate(encodedCertificate);
            parsedCertificateList.add(x509Certificate);
        }
        return parsedCertificateList;
    }
}
