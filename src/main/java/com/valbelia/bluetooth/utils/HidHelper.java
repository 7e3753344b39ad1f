/*
 * Asks for the HID host profile proxy at construction and keeps it in a volatile field that
 * connect, disconnect and release read. The proxy arrives later through a listener, so connect and
 * disconnect return false until the service connects, and again after it disconnects or release
 * runs.
 */
package com.valbelia.bluetooth.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

/**
 * Connects a bonded watch as an input device (HID host profile), for watches that act as a
 * remote: the profile's connect and disconnect are hidden from apps and reached by reflection.
 */
public class HidHelper {
    private static final int HID_HOST = 4;
    private volatile BluetoothProfile profile;

    public HidHelper(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            // getProfileProxy returns before the listener fires, so profile stays null for a
            // while; with no adapter it stays null for good.
            adapter.getProfileProxy(context, new BluetoothProfile.ServiceListener() {
                @Override
                public void onServiceConnected(int type, BluetoothProfile proxy) {
                    profile = proxy;
                }

                @Override
                public void onServiceDisconnected(int type) {
                    profile = null;
                }
            }, HID_HOST);
        }
    }

    public boolean isPaired(BluetoothDevice device) {
        return device.getBondState() == BluetoothDevice.BOND_BONDED;
    }

    public boolean connect(BluetoothDevice device) {
        return call("connect", device);
    }

    public boolean disconnect(BluetoothDevice device) {
        return call("disconnect", device);
    }

    public void release() {
        BluetoothProfile proxy = profile;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (proxy != null && adapter != null) {
            adapter.closeProfileProxy(HID_HOST, proxy);
        }
        profile = null;
    }

    private boolean call(String method, BluetoothDevice device) {
        // The field is read once so that a concurrent disconnect cannot clear it between the check
        // and the call.
        BluetoothProfile proxy = profile;
        if (proxy == null) {
            return false;
        }
        try {
            // A null result unboxes into a NullPointerException, which is caught along with any
            // reflection failure and turned into false after a warning.
            return (Boolean) proxy.getClass().getMethod(method, BluetoothDevice.class).invoke(proxy, device);
        } catch (ReflectiveOperationException | RuntimeException e) {
            Log.w("HidHelper", method + ": " + e);
            return false;
        }
    }
}
