package com.vivo.push.crypto;

import java.security.PublicKey;

/** Signs with a device key and checks signatures. */
public interface Signer {
    String sign(String data);

    PublicKey getPublicKey();

    boolean verify(byte[] data, PublicKey key, byte[] signature);
}
