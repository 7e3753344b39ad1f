/*
 * Provides one identifier per app install and keeps it in two places: the IdStorage store and a
 * uniId file in the app's external files directory. A process-wide singleton caches the id after
 * the first load. Loading prefers the stored value, falls back to the file, and otherwise
 * generates a random id. It then writes the chosen id to whichever place lacks it.
 */
package com.obvelio.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.valbelia.bluetooth.utils.IdStorage;
import com.valbelia.bluetooth.utils.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.util.UUID;

public class UniId {
    private static final String TAG = "UniId";
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance.
     */
    private static volatile UniId instance;

    private final Context appContext;
    private final File storageDir;

    /**
     * Stays null until the first getId; an empty value counts as not yet loaded.
     */
    private String cachedId;

    public static String get(Context context) {
        return getInstance(context).getId();
    }

    public static UniId getInstance(Context context) {
        if (UniId.instance == null) {
            synchronized (UniId.class) {
                if (UniId.instance == null) {
                    UniId.instance = new UniId(context);
                }
            }
        }
        return UniId.instance;
    }

    private UniId(Context context) {
        // Keeping the application context stops the singleton from holding on to a caller's
        // activity.
        appContext = context.getApplicationContext();
        // May be null, and then only IdStorage is used.
        storageDir = appContext.getExternalFilesDir("stuff");
        if (storageDir == null) {
            Log.e(TAG, "Context.getExternalFilesDir(\"stuff\") \" return null");
        }
    }

    public String getId() {
        if (TextUtils.isEmpty(cachedId)) {
            synchronized (this) {
                if (TextUtils.isEmpty(cachedId)) {
                    cachedId = loadOrCreateId();
                }
            }
        }
        return cachedId;
    }

    private String loadOrCreateId() {
        String id1 = null;
        String id2 = null;

        id1 = IdStorage.readId(appContext);
        File file = null;
        if (storageDir != null) {
            file = new File(storageDir, "uniId");
            if (file.getParentFile() == null) {
                file = null;
            }
        }
        if (file != null && file.exists()) {
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file)))) {
                id2 = reader.readLine();
                if (!TextUtils.isEmpty(id2)) {
                    // Trimming and dropping padding make the file value comparable with generated
                    // ids.
                    id2 = id2.trim().replace("=", "");
                }
            } catch (Exception e) {
                Log.e(TAG, "read \"" + file + "\" failure", e);
            }
        }
        String id = null;
        // A value under 6 characters counts as missing; IdStorage wins over the file when both are
        // valid.
        if (id1 != null && id1.length() >= 6) {
            id = id1;
        } else if (id2 != null && id2.length() >= 6) {
            id = id2;
        }
        if (id == null) {
            id = generateRandomId();
        }
        // Writes back only where the stored value differs, so both stores end up holding the same
        // id.
        if (!id.equals(id1)) {
            IdStorage.saveId(appContext, id);
        }

        if (!id.equals(id2) && file != null) {
            try {
                File parentFile = file.getParentFile();
                if (!parentFile.exists() && !parentFile.mkdirs()) {
                    Log.e(TAG, "mkdirs \"" + parentFile + "\" failure");
                }
                try (FileOutputStream fos = new FileOutputStream(file)) {
                    // Failures while writing the file are logged and ignored; the id is still
                    // returned.
                    fos.write((id + "\r\n").getBytes("UTF-8"));
                } catch (Throwable t) {
                    Log.e(TAG, "save to \"" + file + "\" failure: " + t, t);
                }
            } catch (Throwable t1) {
                Log.e(TAG, "createNewFile \"" + file + "\" failure: " + t1, t1);
            }
        }
        return id;
    }

    private String generateRandomId() {
        UUID uuid = UUID.randomUUID();
        ByteBuffer originBuf = ByteBuffer.wrap(new byte[16]);
        originBuf.putLong(uuid.getMostSignificantBits());
        originBuf.putLong(uuid.getLeastSignificantBits());
        // 16 bytes encode to 24 URL-safe Base64 characters, with two = pads and a line break; trim
        // and the replace leave 22 characters.
        String id = Base64.encodeToString(originBuf.array(), Base64.URL_SAFE).trim();
        id = id.replace("=", "");
        return id;
    }
}
