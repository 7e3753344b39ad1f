package com.valbelia.bluetooth;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.obvelio.fundo.dfu.peer.GattPeer;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothGatt;

/** Test helper: GATT links to a watch stand-in, and the main looper run a step at a time. */
public class WatchLinks {
    /** Bluetooth is on, and every GATT link opened to the address reaches the watch stand-in. */
    public static BluetoothDevice linkTo(GattPeer watch, String address) {
        Context app = RuntimeEnvironment.getApplication();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setState(BluetoothAdapter.STATE_ON);
        shadowOf(adapter).setEnabled(true);
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            watch.attach(gatt, shadow.getGattCallback());
            shadow.setGattCallback(watch);
            watch.services().forEach(shadow::addDiscoverableService);
            shadow.allowCharacteristicNotification(watch.notifying());
            shadowOf((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE))
                    .addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
            new Handler(Looper.getMainLooper()).post(() -> watch.onConnectionStateChange(gatt, 0, BluetoothProfile.STATE_CONNECTED));
        });
        return device;
    }

    /** Runs the main looper in 50 ms steps of its clock until done or the time is up. */
    public static void run(BooleanSupplier done, long maxMillis) {
        for (long t = 0; t < maxMillis && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(1);
            } catch (InterruptedException ignored) {
                return;
            }
        }
    }

    /**
     * Ends the SDK as the end of the process would: the manager destroyed, and the MTK controller,
     * which keeps the host of the SDK that first made it for the process's life, forgotten.
     */
    public static void releaseSdk() throws ReflectiveOperationException {
        KCTBluetoothManager.getInstance().destroy();
        java.lang.reflect.Field instance = ExcdController.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }
}
