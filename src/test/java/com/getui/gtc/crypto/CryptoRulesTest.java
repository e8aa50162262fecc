package com.getui.gtc.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.getui.gtc.base.GtcProvider;
import com.getui.gtc.internal.codec.ByteCodec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/** The id file's codec: 8-byte head and tail around the encoded id; a missing digest gives null, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class CryptoRulesTest {
    @Test
    public void idFileCodecAndMissingDigest() {
        GtcProvider.setContext(RuntimeEnvironment.getApplication());
        byte[] id = "cid-1".getBytes(StandardCharsets.UTF_8);
        byte[] encoded = ByteCodec.encode(id);
        byte[] file = new byte[encoded.length + 16];
        System.arraycopy(encoded, 0, file, 8, encoded.length);
        assertArrayEquals(id, CryptoUtils.decrypt(file));
        assertNull(CryptoUtils.decrypt(new byte[15]));
        // the digest name is hidden (blank): no head/tail can be made
        assertNull(CryptoUtils.hashHex("x"));
        assertNull(CryptoUtils.encrypt(id));
    }
}
