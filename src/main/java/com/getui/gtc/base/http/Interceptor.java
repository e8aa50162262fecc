package com.getui.gtc.base.http;

import java.io.IOException;

/**
 * Sees (and may change) a request on its way out and the response on its way back.
 */
public interface Interceptor {
    Response intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        Response proceed(Request request) throws IOException;
    }
}
