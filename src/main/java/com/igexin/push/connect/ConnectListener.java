package com.igexin.push.connect;

/** Told the result of probing one gateway ({@link ConnectConfig.Result}). */
public interface ConnectListener {

    void onResult(int result, AddressInfo address);
}
