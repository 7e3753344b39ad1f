/*
 * Stand-in for the MediaTek wearable SDK's WearableManager: the one link to an MTK watch, with its
 * remote device, working mode (0 classic, 1 LE), state, controllers and listeners. It talks to no
 * radio: a watch stand-in given to setPeer gets each frame the controllers send and answers through
 * receive(), which hands the frame to the controllers of its type.
 */
package com.mediatek.wearable;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.function.BiConsumer;

public class WearableManager {
    public static final int STATE_NONE = 0;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    public static final int STATE_DISCONNECTING = 5;

    private static final WearableManager instance = new WearableManager();

    private final HashSet<Controller> controllers = new HashSet<>();
    private final Set<WearableListener> listeners = new CopyOnWriteArraySet<>();
    private BluetoothDevice remoteDevice;
    private int workingMode;
    private int state = STATE_NONE;
    private BiConsumer<String, byte[]> peer;

    public static WearableManager getInstance() {
        return instance;
    }

    public boolean init(Boolean autoReconnect, Context context, String name, int configResource) {
        return true;
    }

    /** The watch stand-in that takes the frames sent (header, bytes). */
    public void setPeer(BiConsumer<String, byte[]> peer) {
        this.peer = peer;
    }

    /** A frame from the watch, for the controllers. */
    public void receive(byte[] data) {
        for (Controller controller : getControllers()) {
            controller.onReceive(data);
        }
    }

    void write(Controller controller, String header, byte[] data) {
        if (state == STATE_CONNECTED && peer != null) {
            peer.accept(header, data);
        }
    }

    public synchronized HashSet<Controller> getControllers() {
        return new HashSet<>(controllers);
    }

    public synchronized void addController(Controller controller) {
        if (controllers.add(controller)) {
            controller.init();
        }
    }

    public synchronized void removeController(Controller controller) {
        if (controllers.remove(controller)) {
            controller.tearDown();
        }
    }

    public void registerWearableListener(WearableListener listener) {
        listeners.add(listener);
    }

    public void unregisterWearableListener(WearableListener listener) {
        listeners.remove(listener);
    }

    public BluetoothDevice getRemoteDevice() {
        return remoteDevice;
    }

    public void setRemoteDevice(BluetoothDevice device) {
        remoteDevice = device;
        for (WearableListener listener : listeners) {
            listener.onDeviceChange(device);
        }
    }

    public int getWorkingMode() {
        return workingMode;
    }

    public void switchMode() {
        workingMode = workingMode == 0 ? 1 : 0;
        for (WearableListener listener : listeners) {
            listener.onModeSwitch(workingMode);
        }
    }

    public int getConnectState() {
        return state;
    }

    public void connect() {
        if (remoteDevice == null) {
            return;
        }
        setState(STATE_CONNECTING);
        setState(STATE_CONNECTED);
    }

    public void disconnect() {
        if (state == STATE_NONE) {
            return;
        }
        setState(STATE_DISCONNECTING);
        setState(STATE_NONE);
    }

    public void destroy() {
        disconnect();
        listeners.clear();
    }

    private void setState(int newState) {
        int old = state;
        state = newState;
        for (Controller controller : getControllers()) {
            controller.onConnectionStateChange(newState);
        }
        for (WearableListener listener : listeners) {
            listener.onConnectChange(old, newState);
        }
    }
}
