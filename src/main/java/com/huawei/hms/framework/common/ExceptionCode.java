/*
 * Converts an exception into a numeric error code by testing its type against a fixed list,
 * returning UNKNOWN when none matches.
 */
package com.huawei.hms.framework.common;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

import javax.net.ssl.SSLException;
import javax.net.ssl.SSLHandshakeException;

/** Maps a request's exception to the error code reported for it. */
public class ExceptionCode {
    public static final int UNKNOWN = 10000000;
    public static final int SOCKET_TIMEOUT = 10000101;
    public static final int INTERRUPTED = 10000102;
    public static final int UNKNOWN_HOST = 10000201;
    public static final int CONNECT_FAILED = 10000202;
    public static final int SSL_HANDSHAKE = 10000301;
    public static final int SSL = 10000302;

    /**
     * A null argument matches no instanceof test and yields UNKNOWN.
     */
    public static int getErrorCodeFromException(Exception exception) {
        if (exception instanceof SocketTimeoutException) {
            return SOCKET_TIMEOUT;
        }
        // This test comes after SocketTimeoutException because SocketTimeoutException is a
        // subclass of InterruptedIOException; in the reverse order, timeouts would be reported as
        // INTERRUPTED.
        if (exception instanceof InterruptedIOException) {
            return INTERRUPTED;
        }
        if (exception instanceof UnknownHostException) {
            return UNKNOWN_HOST;
        }
        if (exception instanceof ConnectException) {
            return CONNECT_FAILED;
        }
        // SSLHandshakeException extends SSLException, so it must be tested first to keep its own
        // code.
        if (exception instanceof SSLHandshakeException) {
            return SSL_HANDSHAKE;
        }
        if (exception instanceof SSLException) {
            return SSL;
        }
        return UNKNOWN;
    }
}
