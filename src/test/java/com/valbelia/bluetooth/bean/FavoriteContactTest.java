/*
 * Checks FavoriteContact.pack, which joins contacts into one array of length-prefixed fields: the
 * trimmed UTF-8 name, then the number with its dash and space removed.
 */
package com.valbelia.bluetooth.bean;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class FavoriteContactTest {
    @Test
    public void packWritesLengthPrefixedNamesAndCleanedNumbers() {
        byte[] packed = FavoriteContact.pack(new FavoriteContact(" Bob ", "138-0000 1111"), null, new FavoriteContact("Ann", null),
                new FavoriteContact("Zoë", "12"));
        // Zoë takes 4 bytes because ë is two bytes in UTF-8; the null entry and Ann, who has no
        // number, add nothing at all.
        byte[] expected = concat(new byte[] {3}, "Bob".getBytes(), new byte[] {11}, "13800001111".getBytes(),
                new byte[] {4}, "Zoë".getBytes(StandardCharsets.UTF_8), new byte[] {2}, "12".getBytes());
        assertArrayEquals(expected, packed);

        // Each é is two UTF-8 bytes, so 200 of them make 400 bytes, and the length byte reads 254,
        // the cap the packed name is cut to.
        String longName = "é".repeat(200);
        byte[] truncated = FavoriteContact.pack(new FavoriteContact(longName, "1"));
        assertEquals(254, truncated[0] & 0xFF);
        // An empty argument list packs to an empty array.
        assertEquals(0, FavoriteContact.pack().length);
    }

    private static byte[] concat(byte[]... parts) {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        for (byte[] p : parts) out.writeBytes(p);
        return out.toByteArray();
    }
}
