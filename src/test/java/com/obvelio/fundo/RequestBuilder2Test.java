/*
 * Checks that RequestBuilder2 signs each URL with an upper-case hex SHA-1 digest. The digest is
 * taken over the query parameters sorted by name, each name followed by its value, with the secret
 * appended. It also checks that compress and decompress round-trip a block of data.
 */
package com.obvelio.fundo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import com.valbelia.bluetooth.utils.HexUtils;
import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Server requests signed over their sorted parameters, and the data compression, through libKCTCommand. */
@RunWith(RobolectricTestRunner.class)
public class RequestBuilder2Test {
    @Test
    public void urlsAreSignedAndDataCompressesBothWays() throws Exception {
        RequestBuilder2 builder = RequestBuilder2.getInstance(RuntimeEnvironment.getApplication());
        String url = builder.buildUrl("key", "secret", 7);
        assertTrue(url, url.startsWith("http://127.0.0.1/type?package=smartwatch.droid&versionCode="));
        Uri uri = Uri.parse(url);
        assertEquals("7", uri.getQueryParameter("type"));
        assertEquals("key", uri.getQueryParameter("appKey"));
        // blockSize, package and versionCode are added by the builder; versionCode is read back
        // from the URL rather than fixed in the test.
        String signed = "appKeykey" + "blockSize64" + "packagesmartwatch.droid" + "type7"
                + "versionCode" + uri.getQueryParameter("versionCode") + "secret";
        String expected = HexUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(signed.getBytes())).toUpperCase();
        assertEquals(expected, uri.getQueryParameter("sign"));
        // An empty value stays in the URL but is left out of the signature.
        String extras = builder.buildUrlWithExtras("key", "secret", null, "b c", 3);
        Uri extrasUri = Uri.parse(extras);
        String extrasSigned = "appKeykey" + "blockSize64" + "extra2b c" + "extra33" + "packagesmartwatch.droid"
                + "versionCode" + extrasUri.getQueryParameter("versionCode") + "secret";
        assertEquals(HexUtils.toHexString(MessageDigest.getInstance("SHA-1").digest(extrasSigned.getBytes())).toUpperCase(),
                extrasUri.getQueryParameter("sign"));

        // The bytes repeat a 17-byte pattern, so they compress well: the packed form must be under
        // 5000 / 4 = 1250 bytes.
        byte[] data = new byte[5000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) (i % 17);
        byte[] packed = builder.compress(data);
        assertTrue(packed.length < data.length / 4);
        // decompress is told the original length of 5000 bytes.
        assertArrayEquals(data, builder.decompress(packed, data.length));
    }
}
