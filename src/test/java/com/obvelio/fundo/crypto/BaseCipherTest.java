/*
 * Round-trips payloads through BaseCipher with a fixed 16-byte key. Modes 1 and 2 must change the
 * payload and restore it, while mode 0 must give back exactly the same bytes.
 */
package com.obvelio.fundo.crypto;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.Arrays;
import org.junit.Test;

/** The session ciphers of the FF00 key exchange: what one side encrypts the other decrypts. */
public class BaseCipherTest {
    @Test
    public void everyModeRoundTripsAndHidesThePayload() throws Exception {
        byte[] key = new byte[16];
        for (int i = 0; i < key.length; i++) key[i] = (byte) (i * 11 + 1);
        byte[] payload = "0123456789abcdef0123".getBytes();
        for (int mode : new int[] {1, 2}) {
            BaseCipher cipher = BaseCipher.create(mode, key);
            byte[] sealed = cipher.encrypt(payload);
            // Only the first 20 bytes are compared, since the sealed and opened forms may be
            // padded to the block size; a fresh cipher decrypts, so no state carries over from
            // encrypting.
            assertFalse("mode " + mode, Arrays.equals(payload, Arrays.copyOf(sealed, payload.length)));
            assertArrayEquals("mode " + mode, payload, Arrays.copyOf(BaseCipher.create(mode, key).decrypt(sealed), payload.length));
        }
        assertEquals(16, BaseCipher.create(2, key).getBlockSize());
        assertArrayEquals(payload, BaseCipher.create(0, key).decrypt(BaseCipher.create(0, key).encrypt(payload)));
        // xor keeps the longer length and copies its extra bytes: 1^2 = 3, 2^3 = 1, and 9 stays.
        assertArrayEquals(new byte[] {3, 1, 9}, BaseCipher.xor(new byte[] {1, 2}, new byte[] {2, 3, 9}));
    }
}
