package com.vivo.push.crypto;

import javax.crypto.SecretKey;

/** A device-held symmetric key. */
public interface KeyProvider {
    SecretKey getSecretKey();
}
