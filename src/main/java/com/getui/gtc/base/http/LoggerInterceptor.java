/*
 * Logs each request's method, url and tag at debug level before passing it on. It then logs the
 * response status, or logs the failure as a warning before rethrowing it unchanged.
 */
package com.getui.gtc.base.http;

import com.getui.gtc.base.log.Logger;

import java.io.IOException;

/**
 * Logs each request and the status of its response (or its failure).
 */
public class LoggerInterceptor implements Interceptor {
    private final Logger logger;

    public LoggerInterceptor(Logger logger) {
        this.logger = logger;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        logger.d("http " + request.method() + " " + request.url() + " tag=" + request.tag());
        try {
            Response response = chain.proceed(request);
            logger.d("http " + response.code() + " " + request.url());
            return response;
        } catch (IOException | RuntimeException e) {
            logger.w("http failed " + request.url() + ": " + e);
            throw e;
        }
    }
}
