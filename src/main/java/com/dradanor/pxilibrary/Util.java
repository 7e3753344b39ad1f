/*
 * Builds Bluetooth Base UUID strings, loads a firmware file zero-padded to whole 128-byte blocks,
 * and reads a byte as unsigned.
 */
package com.dradanor.pxilibrary;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Util {
    /**
     * Expects the 16-bit short form as four hex digits: "2902" gives
     * 00002902-0000-1000-8000-00805f9b34fb.
     */
    public static final String getUUID(String rawpart) {
        StringBuffer buf = new StringBuffer();
        buf.append("0000");
        buf.append(rawpart);
        buf.append("-0000-1000-8000-00805f9b34fb");
        return buf.toString();
    }

    /**
     * Returns null if the file can't be opened or read, since FileNotFoundException is an
     * IOException.
     */
    public static byte[] readSoureFileBin(String fullfilename) {
        try {
            File file = new File(fullfilename);
            InputStream inSream = new FileInputStream(file);
            ByteArrayOutputStream outSteam = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];


            int len = -1;
            try {
                // Copies 1024-byte chunks until read returns -1; a zero-length read just loops
                // again.
                while ((len = inSream.read(buffer, 0, 1024)) >= 0) {
                    outSteam.write(buffer, 0, len);
                }
            } finally {
                inSream.close();
            }
            byte[] data = outSteam.toByteArray();

            // Pad the image up to a multiple of 128 bytes
            int writeLength = data.length;
            // For example, 300 bytes leave 44 over a multiple of 128, so 84 are added to give 384,
            // and the added tail stays zero because new arrays are zero-filled. An empty file
            // yields an empty array.
            if (writeLength % 128 != 0) {
                writeLength += 128 - writeLength % 128;
            }
            byte source[] = new byte[writeLength];

            for (int k = 0; k < data.length; k++) {
                source[k] = data[k];

            }

            return source;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }

    }


    /**
     * A byte argument is sign-extended to short first; masking with 0xFF restores the range
     * 0..255, so -1 becomes 255.
     */
    public static final short getUint8(short source) {
        return (short) (source & 0xFF);
    }
}
