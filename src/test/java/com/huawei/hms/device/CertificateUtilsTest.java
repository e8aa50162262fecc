/*
 * Parses fixed base64 certificates into X509Certificate objects and checks two certificate utility
 * classes against them: whether a certificate counts as a CA, chain verification with the
 * arguments in both orders, and ECDSA signature checks on data signed here. cert() and sign() are
 * the shared helpers. Every test builds fresh objects from the constants, so no state passes
 * between tests.
 */
package com.huawei.hms.device;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.huawei.appgallery.serviceverifykit.cert.CertificateUtil;

import java.io.ByteArrayInputStream;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J7: both certificate utility sets, on a test root (CA), an intermediate CA without key usage and two leaves. */
@RunWith(RobolectricTestRunner.class)
public class CertificateUtilsTest {
    /**
     * ROOT is passed first to every chain check as the anchor, and it is the certificate expected
     * to count as a CA.
     */
    static final String ROOT = "MIIBbTCCARSgAwIBAgIUXRxkxvCULoLq0Wl7F3x9RgZw9p4wCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJVGVzdCBSb290MCAXDTI2MTIxNTE5NDIyMFoYDzIxMjYxMTIxMTk0MjIwWjAUMRIwEAYDVQQDDAlUZXN0IFJvb3QwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARaUnbGtclJB5bQMA9Z/Q3mEutCzx7MSfxAHDJedu6oBwVMx/e8KQB7KyHm0bA3VH+jbRY89zdVhOYmwfqc7wsBo0IwQDAPBgNVHRMBAf8EBTADAQH/MA4GA1UdDwEB/wQEAwIBBjAdBgNVHQ4EFgQU+Hanj87MwRi3bA7wlaRD3PmiFqkwCgYIKoZIzj0EAwIDRwAwRAIgBQx7414SFMueBZvGGzeLHrOWPf8+/9jsXZZE8DTYNlUCICLAX7UYva+Nu+w7BHdQHwxlCRJJuYGGs5GiKgnDPPv2";

    /**
     * The second test asserts that this certificate has no key-usage extension before relying on
     * that.
     */
    static final String INTER = "MIIBgTCCASagAwIBAgIUR/Ce6P1y6zFDK5yelhkFOxLpbMwwCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJVGVzdCBSb290MCAXDTI2MTIxNTE5NDIyMFoYDzIxMjYxMTIxMTk0MjIwWjAVMRMwEQYDVQQDDApUZXN0IEludGVyMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEDes5+0864HUHmCMo7ciXRtOlv2FG35RtyWYZ7jnXWs0ILAsIGdwUXKs3HmclLaJP79IzLI10fd17tvnLOLY1gqNTMFEwDwYDVR0TAQH/BAUwAwEB/zAdBgNVHQ4EFgQU9IK9WHRFmuP3Ke+GW58DllZmIW0wHwYDVR0jBBgwFoAU+Hanj87MwRi3bA7wlaRD3PmiFqkwCgYIKoZIzj0EAwIDSQAwRgIhAPg0eDZYEWETvBXpJlb8njJg2FKby68nzNtV3wBGbZj7AiEAuZ7gL7uVSv0fZunNxS33xfXA1RjT8Ww1vJIsfyClx+A=";

    static final String LEAF = "MIIBhjCCASygAwIBAgIUR/Ce6P1y6zFDK5yelhkFOxLpbM0wCgYIKoZIzj0EAwIwFDESMBAGA1UEAwwJVGVzdCBSb290MCAXDTI2MTIxNTE5NDIyMFoYDzIxMjYxMTIxMTk0MjIwWjAUMRIwEAYDVQQDDAlUZXN0IExlYWYwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAARxR/UUzYc98vvnPKutibMVmlfE9hInnz2uxKbNY0gbO6ewCodiSVj4XU/dmwCF90f20+bKyUBnmyu64+vz8pf/o1owWDAJBgNVHRMEAjAAMAsGA1UdDwQEAwIHgDAdBgNVHQ4EFgQUn5jM+m6Rv6ys0DSGZk3P19O9a70wHwYDVR0jBBgwFoAU+Hanj87MwRi3bA7wlaRD3PmiFqkwCgYIKoZIzj0EAwIDSAAwRQIgfCUNyNvSGHrUY1RG1aBBgrn4LByuVMDL+3X31VkGES4CIQDzdJNlWt55EMb0urlac/DmKq87WkFE11U+iBDhq+7XqQ==";

    /**
     * This leaf is only ever checked together with INTER, never directly under ROOT.
     */
    static final String LEAF_OF_INTER = "MIIBiDCCAS2gAwIBAgIUfHVfhrNWQXbiP0bn5fa6DHlQiekwCgYIKoZIzj0EAwIwFTETMBEGA1UEAwwKVGVzdCBJbnRlcjAgFw0yNjEyMTUxOTQyMjBaGA8yMTI2MTEyMTE5NDIyMFowFDESMBAGA1UEAwwJVGVzdCBMZWFmMFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEcUf1FM2HPfL75zyrrYmzFZpXxPYSJ589rsSmzWNIGzunsAqHYklY+F1P3ZsAhfdH9tPmyslAZ5sruuPr8/KX/6NaMFgwCQYDVR0TBAIwADALBgNVHQ8EBAMCB4AwHQYDVR0OBBYEFJ+YzPpukb+srNA0hmZNz9fTvWu9MB8GA1UdIwQYMBaAFPSCvVh0RZrj9ynvhlufA5ZWZiFtMAoGCCqGSM49BAMCA0kAMEYCIQDECUx86zE6BK4Mf3NF680bQdK40BY0dBf0o0576niDuQIhAM7pGjx26GJ+vld8MnLX9+Qo46NrFx5DI0pfCtM1DwoG";

    /**
     * This PKCS#8-encoded EC private key is read by sign(); the signature checks only pass if it
     * matches the public key in LEAF.
     */
    static final String LEAF_KEY = "MIGHAgEAMBMGByqGSM49AgEGCCqGSM49AwEHBG0wawIBAQQgvM/8thz0RSNcG0aUfLWcgTy9si51MdQfdbjhaYeSx5yhRANCAARxR/UUzYc98vvnPKutibMVmlfE9hInnz2uxKbNY0gbO6ewCodiSVj4XU/dmwCF90f20+bKyUBnmyu64+vz8pf/";

    /**
     * The string is decoded with Base64.DEFAULT and parsed as X.509. The checked
     * CertificateException is rethrown as AssertionError, so a malformed constant fails the test
     * and callers need no throws clause.
     */
    static X509Certificate cert(String base64) {
        try {
            return (X509Certificate) CertificateFactory.getInstance("X.509")
                .generateCertificate(new ByteArrayInputStream(Base64.decode(base64, Base64.DEFAULT)));
        } catch (CertificateException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The key is rebuilt on every call, and the whole input is signed once with SHA256withECDSA;
     * both verifiers below must accept this output.
     */
    static byte[] sign(byte[] data) throws Exception {
        PrivateKey key = KeyFactory.getInstance("EC")
            .generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(LEAF_KEY, Base64.DEFAULT)));
        Signature signature = Signature.getInstance("SHA256withECDSA");
        signature.initSign(key);
        signature.update(data);
        return signature.sign();
    }

    @Test
    public void chainAndSignature() throws Exception {
        X509Certificate root = cert(ROOT);
        X509Certificate leaf = cert(LEAF);
        assertNull(CertificateUtils.parseCertificateBytes(Base64.decode(ROOT, Base64.DEFAULT)));
        assertTrue(CertificateUtils.isCertificateAuthority(root));
        assertFalse(CertificateUtils.isCertificateAuthority(leaf));
        // Argument order matters: the anchor comes first and the chain list second. The swapped
        // call on the next line must fail even though it uses the same two certificates.
        assertTrue(CertificateUtils.verifyChain(root, Collections.singletonList(leaf)));
        assertFalse(CertificateUtils.verifyChain(leaf, Collections.singletonList(root)));

        byte[] data = "data".getBytes("UTF-8");
        byte[] sig = sign(data);
        assertTrue(CertificateUtils.verifySignatureBytes(leaf, data, sig));
        assertTrue(CertificateUtil.verifySignature(leaf, data, sig));
        // A copy is changed so that only one bit differs from the signed input: 'd' (0x64) ^ 1 =
        // 0x65 'e', so "data" becomes "eata". Both verifiers must then reject the unchanged
        // signature.
        byte[] flipped = Arrays.copyOf(data, data.length);
        flipped[0] ^= 1;
        assertFalse(CertificateUtils.verifySignatureBytes(leaf, flipped, sig));
        assertFalse(CertificateUtil.verifySignature(leaf, flipped, sig));
    }

    /** A CA in the chain without the key-usage extension fails the check instead of crashing it. */
    @Test
    public void intermediateWithoutKeyUsageIsNotACa() {
        X509Certificate root = cert(ROOT);
        X509Certificate inter = cert(INTER);
        assertNull(inter.getKeyUsage());
        // As a baseline, the same verifier accepts a direct leaf under ROOT, so the failure on the
        // next line comes from the intermediate.
        assertTrue(CertificateUtil.verifyCertChain(root, Collections.singletonList(cert(LEAF))));
        assertFalse(CertificateUtil.verifyCertChain(root, Arrays.asList(cert(LEAF_OF_INTER), inter)));
        // Here the list order is reversed from the line above, with the intermediate first, and
        // this verifier is expected to reject it too.
        assertFalse(CertificateUtils.verifyChain(root, Arrays.asList(inter, cert(LEAF_OF_INTER))));
    }
}
