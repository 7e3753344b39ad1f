/*
 * Mutable name and number pair whose static pack method serializes up to ten contacts into one
 * byte array. Each kept contact becomes two fields, name then number. Each field is written as one
 * unsigned length byte followed by its UTF-8 bytes.
 */
package com.valbelia.bluetooth.bean;

import com.valbelia.bluetooth.utils.Log;
import com.valbelia.bluetooth.utils.Utils;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class FavoriteContact {
    private static final String TAG = "FavoriteContact";
    protected String name;
    protected String number;

    public FavoriteContact() {
    }

    public FavoriteContact(String name, String number) {
        this.name = name;
        this.number = number;
    }


    /**
     * Create byte array from list of FavoriteContact objects
     *
     * @param favoriteContacts list of FavoriteContact objects or single object;
     *                         at most 10 are packed, null entries and entries
     *                         without name or number are skipped
     */
    public static byte[] pack(FavoriteContact... favoriteContacts) {
        byte[] bytes = null;
        try {
            Charset utf8 = Charset.forName("UTF-8");

            int len = 0;
            List<byte[]> names = new ArrayList<>();
            List<byte[]> numbers = new ArrayList<>();

            if (favoriteContacts!=null) {
                // Only the first ten array slots are examined, so a null or incomplete entry among
                // them still uses up one of the ten places.
                int count = Math.min(10, favoriteContacts.length);
                for (int i = 0; i < count; i++) {
                    FavoriteContact fc = favoriteContacts[i];
                    if (fc==null) continue;
                    String fc_name = fc.getName();
                    String fc_number = fc.getNumber();
                    // Skipped entries add to neither list, so names and numbers always grow
                    // together and stay the same length.
                    if (fc_name==null || fc_number==null) continue;
                    fc_name = fc_name.trim();
                    // Removes spaces and hyphens: " 555-12 34 " becomes "5551234".
                    fc_number = fc_number.trim().replaceAll(" ", "").replaceAll("-", "");

                    // Capping each field at 255 UTF-8 bytes lets its length fit in the single
                    // prefix byte written below. The false argument is passed to Utils as given.
                    fc_name = Utils.truncateToBytes(fc_name, 255, utf8, false);
                    fc_number = Utils.truncateToBytes(fc_number, 255, utf8, false);

                    byte[] buf = fc_name.getBytes(utf8);
                    len += buf.length;
                    names.add(buf);

                    buf = fc_number.getBytes(utf8);
                    len += buf.length;
                    numbers.add(buf);
                }
            }

            // Adds one length byte per name and per number. Example: "Ann" and "5551234" give 3 +
            // 7 + 2 = 12 bytes, laid out as 0x03 'A' 'n' 'n' 0x07 '5' '5' '5' '1' '2' '3' '4'.
            len += names.size();
            len += numbers.size();

            ByteBuffer bb = ByteBuffer.allocate(len);

            for (int i = 0; i< names.size() && i< numbers.size(); i++) {
                byte[] b = names.get(i);
                if (b!=null) {
                    bb.put((byte) (b.length & 0xFF));
                    bb.put(b);
                }
                b = numbers.get(i);
                if (b!=null) {
                    bb.put((byte) (b.length & 0xFF));
                    bb.put(b);
                }
            }
            bytes = bb.array();
        } catch (Throwable tr) {
            Log.w(TAG, "pack: "+tr, tr);
        }

        if (bytes==null) bytes = new byte[0];
        return bytes;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

}
