package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothDevice;

/**
 * Bonds with a watch and removes the bond.
 */
public class PairUtil {
    public static boolean createBond(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED || device.createBond();
    }

    /** BluetoothDevice.removeBond is hidden from apps, so it is reached by reflection. */
    public static boolean removeBond(BluetoothDevice device) {
        if (device.getBondState() == BluetoothDevice.BOND_NONE) {
            return true;
        }
        try {
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (ReflectiveOperationException e) {
            Log.w("PairUtil", "removeBond: " + e);
            return false;
        }
    }
}
