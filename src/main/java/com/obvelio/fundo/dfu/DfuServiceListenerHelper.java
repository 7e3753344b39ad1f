/*
 * Turns the local progress and error broadcasts of DfuBaseService into calls on
 * DfuProgressListener objects. Registering wraps a listener in its own BroadcastReceiver for both
 * actions and stores the pair in a static map, so unregistering can find that receiver again. Both
 * methods are synchronized on the class because they share the map. On a progress broadcast,
 * EXTRA_DATA picks the callback: small negative codes name a stage, anything else is a percentage.
 */
package com.obvelio.fundo.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands the progress and error broadcasts of DfuBaseService to the registered listeners.
 */
public class DfuServiceListenerHelper {
    /**
     * One receiver per listener, keyed by the listener's equals and hashCode.
     */
    private static final Map<DfuProgressListener, BroadcastReceiver> receivers = new HashMap<>();

    public static synchronized void registerProgressListener(@NonNull Context context, @NonNull DfuProgressListener listener) {
        // A second registration of the same listener is ignored, so it never gets each broadcast
        // twice.
        if (receivers.containsKey(listener)) {
            return;
        }
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String address = intent.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS);
                // A missing EXTRA_DATA reads as 0, which reaches the default branch as 0 percent.
                int data = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
                // Errors are checked first. EXTRA_DATA is then the error code, and the error type
                // is always passed as 0.
                if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction())) {
                    listener.onError(address, data, 0, intent.getStringExtra(DfuBaseService.EXTRA_LOG_MESSAGE));
                    return;
                }
                // Example: -6 calls onDfuCompleted; 42 calls onProgressChanged(address, 42, 0, 0,
                // part, total), with part and total each 1 when those extras are absent.
                switch (data) {
                    case -1: listener.onDeviceConnecting(address); break;
                    case -2: listener.onDfuProcessStarting(address); break;
                    case -3: listener.onEnablingDfuMode(address); break;
                    case -4: listener.onFirmwareValidating(address); break;
                    case -5: listener.onDeviceDisconnecting(address); break;
                    case -6: listener.onDfuCompleted(address); break;
                    case -7: listener.onDfuAborted(address); break;
                    case -8: listener.onDfuModeAddress(intent.getStringExtra(DfuBaseService.EXTRA_APP_DEVICE_ADDRESS), address); break;
                    case -9: listener.onRebooting(address, intent.getLongExtra(DfuBaseService.EXTRA_DELAY, 0)); break;
                    default:
                        listener.onProgressChanged(address, data, 0, 0, intent.getIntExtra(DfuBaseService.EXTRA_PARTS, 1),
                                intent.getIntExtra(DfuBaseService.EXTRA_PARTS_TOTAL, 1));
                }
            }
        };
        // LocalBroadcastManager only delivers broadcasts sent inside this process.
        IntentFilter filter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
        filter.addAction(DfuBaseService.BROADCAST_ERROR);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        receivers.put(listener, receiver);
    }

    public static synchronized void unregisterProgressListener(@NonNull Context context, @NonNull DfuProgressListener listener) {
        // An unknown listener makes remove return null, and nothing is unregistered.
        BroadcastReceiver receiver = receivers.remove(listener);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        }
    }
}
