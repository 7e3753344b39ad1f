/*
 * Steps the last byte of a colon-separated MAC address up or down, and picks the scanner
 * implementation.
 */
package com.obvelio.fundo.dfu.internal.scanner;

import java.util.Locale;

public class MacAddressUtils {

    public static String incrementAddress(String addr) {
        // Expects the 17-character form; only the final octet changes, wrapping without carry,
        // e.g. ...:FF becomes ...:00.
        String prefix = addr.substring(0, 15);
        String tail = addr.substring(15);
        int value = (Integer.valueOf(tail, 16) + 1) & 0xff;
        return prefix + String.format(Locale.US, "%02X", value);
    }

    public static DeviceScanner createScanner() {
        return new ModernDeviceScanner();
    }

    public static String decrementAddress(String addr) {
        String prefix = addr.substring(0, 15);
        String tail = addr.substring(15);
        // The mask wraps 00 down to FF.
        int value = (Integer.valueOf(tail, 16) - 1) & 0xff;
        return prefix + String.format(Locale.US, "%02X", value);
    }
}
