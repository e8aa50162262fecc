/*
 * Reads only the leaf certificate's subject alternative names and accepts the host when a DNS or
 * IP entry equals it, ignoring case. There is no wildcard matching and no fallback to the subject
 * common name. A null argument, an empty chain, a non-X509 leaf, a missing name list or an
 * unverified peer all give false.
 */
package com.huawei.secure.android.common.ssl.hostname;

import java.security.cert.Certificate;
import java.security.cert.CertificateParsingException;
import java.security.cert.X509Certificate;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/** Accepts a host only if the peer certificate's DNS or IP subject alternative names name it exactly. */
public class StrictHostnameVerifier implements HostnameVerifier {
    /**
     * General-name type codes of the X.509 subject alternative name extension: 2 marks a dNSName
     * and 7 an iPAddress.
     */
    private static final int SAN_DNS = 2;

    private static final int SAN_IP = 7;

    @Override
    public boolean verify(String host, SSLSession session) {
        if (host == null || session == null) {
            return false;
        }
        try {
            Certificate[] certificates = session.getPeerCertificates();
            if (certificates.length == 0 || !(certificates[0] instanceof X509Certificate)) {
                return false;
            }
            Collection<List<?>> names = ((X509Certificate) certificates[0]).getSubjectAlternativeNames();
            if (names == null) {
                return false;
            }
            String wanted = host.toLowerCase(Locale.ROOT);
            for (List<?> name : names) {
                Object type = name.get(0);
                // Each entry is a two-item list of a type code and a value; for example, the host
                // "Api.Host" matches a DNS entry "api.host", while other entry types are skipped.
                if ((Integer.valueOf(SAN_DNS).equals(type) || Integer.valueOf(SAN_IP).equals(type))
                    && wanted.equals(String.valueOf(name.get(1)).toLowerCase(Locale.ROOT))) {
                    return true;
                }
            }
        } catch (SSLPeerUnverifiedException | CertificateParsingException e) {
            return false;
        }
        return false;
    }
}
