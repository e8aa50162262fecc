package com.getui.gtc.base.http.crypt;

/**
 * Body encryption for the report server: the request body is encrypted as by PtRASCryptoInterceptor;
 * the report server's answer is plain and is handed on as it is.
 */
public class GtRASCryptoInterceptor extends PtRASCryptoInterceptor {

    public GtRASCryptoInterceptor(String appSecret, String appKey) {
        super(appSecret, appKey);
    }

    @Override
    protected boolean decryptsResponse() {
        return false;
    }
}
