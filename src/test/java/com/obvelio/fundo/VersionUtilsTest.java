/*
 * Checks VersionUtils and AppTypeMap. VersionUtils packs a dotted firmware version one byte per
 * part, turns it back into a "v"-prefixed string and compares versions part by part. AppTypeMap
 * maps app package names to notification types.
 */
package com.obvelio.fundo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Firmware versions as the watch reports them, and the notification types of apps. */
@RunWith(RobolectricTestRunner.class)
public class VersionUtilsTest {
    @Test
    public void versionsParseFormatAndCompareAndAppsMapToTypes() {
        assertEquals(0x010203, VersionUtils.parseVersion("1.2.3"));
        assertEquals("v1.2.3", VersionUtils.formatVersion(0x010203));
        // An empty string yields -1.
        assertEquals(-1, VersionUtils.parseVersion(""));
        // Parts compare as numbers, so 10 beats 9 where a plain string comparison would not.
        assertTrue(VersionUtils.compareVersions("1.10.0", "1.9.9") > 0);
        assertEquals(0, VersionUtils.compareVersions("2.0.1", "2.0.1"));

        assertEquals(AppTypeMap.TYPE_CALL, AppTypeMap.getType("com.android.dialer"));
        assertEquals(AppTypeMap.TYPE_MESSAGE, AppTypeMap.getType("com.android.mms"));
        assertTrue(AppTypeMap.isCallOrMessage("com.android.incallui"));
    }
}
