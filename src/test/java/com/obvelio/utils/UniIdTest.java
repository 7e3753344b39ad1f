/*
 * Checks that UniId.get makes an id of at least six characters and returns the same one on the
 * next call. It also checks that the id is written both to shared preferences under the key id and
 * to the file uniId in the external files directory stuff.
 */
package com.obvelio.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import java.io.File;
import java.nio.file.Files;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UniIdTest {
    @Test
    public void idIsMadeOnceAndKeptInPreferencesAndFile() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        String id = UniId.get(context);
        assertTrue(id, id.length() >= 6);
        assertEquals(id, UniId.get(context));
        assertEquals(id, context.getSharedPreferences("com.valbelia.bluetooth.ids", Context.MODE_PRIVATE).getString("id", null));
        File file = new File(context.getExternalFilesDir("stuff"), "uniId");
        // Trimmed so a trailing newline in the file does not fail the comparison.
        assertEquals(id, new String(Files.readAllBytes(file.toPath())).trim());
    }
}
