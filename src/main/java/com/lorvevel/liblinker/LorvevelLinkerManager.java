package com.lorvevel.liblinker;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.lorvevel.liblinker.constant.LinkType;
import com.lorvevel.liblinker.host.AbstractHost;
import com.lorvevel.liblinker.host.GeneralHost;
import com.lorvevel.liblinker.host.HostStateListener;
import com.lorvevel.liblinker.model.GattLinkConfig;
import com.lorvevel.liblinker.model.LinkConfig;
import com.lorvevel.liblinker.model.SppLinkConfig;
import com.lorvevel.liblinker.transport.AbstractTransport;
import com.lorvevel.libutils.ByteUtils;
import com.lorvevel.liblogger.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one host per Bluetooth address. Entries are added on the first connect and stay in the map
 * after disconnect, so a later connect to the same address reuses the same host object.
 */
public class LorvevelLinkerManager {

    static final String TAG = "LorvevelLinker";

    private final Context context;
    private final Object lock = new Object();
    private BluetoothManager bluetoothManager;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * Keys are the addresses as passed in LinkConfig.getName(). checkBluetoothAddress only accepts
     * upper-case hex, so every key is in the form "AA:BB:CC:DD:EE:FF".
     */
    private HashMap<String, AbstractHost> hosts;
    private Logger logger = Logger.getInstance();

    public LorvevelLinkerManager(Context context) {
        logger.info(TAG, "Ver:" + BuildConfig.VERSION_NAME);
        this.context = context;
        hosts = new HashMap<String, AbstractHost>();
    }

    /**
     * Connect via SPP.
     *
     * @param config    linkConfig
     * @param listeners host device states
     * @return GeneralHost
     */
    public GeneralHost connect(SppLinkConfig config, HashMap<String, HostStateListener> listeners) {
        return this.connectDevice(config, listeners);
    }

    /**
     * Get host object.
     *
     * @param address host address
     * @return host
     */
    public AbstractHost getHost(String address) {
        synchronized (hosts) {
            return hosts.get(address);
        }
    }

    /**
     * Get LinkType
     *
     * @param address host address
     * @return type
     */
    public LinkType getLinkType(String address) {
        AbstractHost host = getHost(address);
        if (host == null)
            return LinkType.UNKNOWN;
        return host.getLinkConfig().getTransport();
    }

    /**
     * Initial the service of the Bluetooth device.
     *
     * @param address Input the MAC address of the Bluetooth device
     * @return True if setup successfully, else False.
     */
    public boolean isInitialized(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            logger.debug(TAG, address + " is not a valid Bluetooth address");
            return false;
        }

        // And the device has been connected
        if (getHost(address) == null) {
            logger.debug(TAG, address + " doesn't exist in connected device list.");
            return false;
        }

        // This calls the host's init on each call, which runs the state machine's init step. The
        // result is that step's outcome.
        return getHost(address).init();
    }

    /**
     * Is the Bluetooth device connected?
     *
     * @param address The address of the Bluetooth device.
     * @return True if its connected, else False.
     */
    public boolean isConnected(String address) {
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            logger.debug(TAG, address + " is not a valid Bluetooth address");
            return false;
        }

        if (getHost(address) == null) {
            logger.debug(TAG, address + " doesn't exist in connected device list.");
            return false;
        }

        return getHost(address).isOpened();
    }

    public GeneralHost connect(GattLinkConfig config, HashMap<String, HostStateListener> listeners) {
        return this.connectDevice(config, listeners);
    }

    /**
     * Connect the Bluetooth device.
     *
     * @param linkConfig The link configuration of the Bluetooth device.
     * @param listeners  The state listeners to register on the host.
     * @return The host if the connection is started, else null.
     */
    private GeneralHost connectDevice(LinkConfig linkConfig, HashMap<String, HostStateListener> listeners) {
        AbstractHost host;
        logger.debug(TAG, "connect(), bdAddr= " + linkConfig.getName() + ", linkType= " + linkConfig.getTransport());
        // connectDevice and disconnect are serialized on lock, so the lookup-then-put on hosts
        // creates at most one host per address.
        synchronized (lock) {
            String bdAddr = linkConfig.getName();

            if (!BluetoothAdapter.checkBluetoothAddress(bdAddr)) {
                logger.debug(TAG, bdAddr + " is not a valid Bluetooth address");
                return null;
            }

            // The manager is fetched once and cached. The adapter is read again on every connect.
            if (bluetoothManager == null) {
                bluetoothManager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
                if (bluetoothManager == null) {
                    logger.error(TAG, "Unable to obtain BluetoothManager.");
                    return null;
                }
            }

            bluetoothAdapter = bluetoothManager.getAdapter();
            if (bluetoothAdapter == null) {
                logger.error(TAG, "Unable to obtain a BluetoothAdapter.");
                return null;
            }

            // The device is only checked here. The host is built from linkConfig, not from this
            // object.
            BluetoothDevice device = bluetoothAdapter.getRemoteDevice(bdAddr);
            if (device == null) {
                logger.error(TAG, "Device not found.  Unable to connect.");
                return null;
            }

            // An existing host keeps the LinkConfig it was created with. A new config for the same
            // address, even with another transport type, is ignored apart from its listeners.
            host = hosts.get(bdAddr);
            if (host == null) {
                host = new GeneralHost(context, linkConfig);
                synchronized (hosts) {
                    hosts.put(bdAddr, host);
                }
            } else {
                // Returning null here means "already open". Callers cannot tell this apart from an
                // invalid address or a missing adapter.
                if (host.isOpened()) {
                    logger.debug(TAG, bdAddr + " is already connected");
                    return null;
                }
            }

            // listeners must be non-null; pass an empty map for none. A tag already registered on
            // a reused host is rejected by addStateListener, and that result is ignored.
            for (Map.Entry<String, HostStateListener> entry : listeners.entrySet()) {
                host.addStateListener(entry.getKey(), entry.getValue());
            }

            // Listeners are added before the bus opens so they see its first events. The result of
            // openBus is not checked; a failure to start reaches callers as onError(2002).
            host.openBus();
            // The cast holds because only this method puts into hosts, and it only creates
            // GeneralHost.
            return (GeneralHost) host;
        }
    }

    /**
     * Disconnect the Bluetooth device.
     *
     * @param address The address of the Bluetooth device.
     * @return True if it's set successfully, else False.
     */
    public boolean disconnect(String address) {
        synchronized (lock) {
            if (!BluetoothAdapter.checkBluetoothAddress(address)) {
                logger.debug(TAG, address + " is not a valid Bluetooth address");
                return false;
            }

            if (!hosts.containsKey(address)) {
                logger.debug(TAG, address + " doesn't exist in connected device list.");
                return false;
            }

            // The host stays in hosts after closing, so getHost and getLinkType still find it.
            return hosts.get(address).closeBus();
        }
    }

    /**
     * Register state's callback.
     *
     * @param address  The address of the Bluetooth device.
     * @param tag      Purpose of the Callback.
     * @param listener The Bluetooth device's state.
     * @return True if it's registered successfully, else False.
     */
    public boolean addStateListener(String address, String tag, HostStateListener listener) {
        AbstractHost host = getHost(address);
        if (host != null) {
            return host.addStateListener(tag, listener);
        } else {
            // "not connected" here means no host was ever created for this address.
            logger.debug(TAG, address + " is not connected");
        }
        return false;
    }

    /**
     * Unregister the state's callback.
     *
     * @param address The address of the Bluetooth device.
     * @param tag     Purpose of the Callback.
     * @return True if it's unregistered successfully, else False.
     */
    public boolean removeStateListener(String address, String tag) {
        AbstractHost host = getHost(address);
        if (host != null) {
            return host.removeStateListener(tag);
        } else {
            logger.debug(TAG, address + " is not connected");
        }
        return false;
    }

    public Context getContext() {
        return context;
    }

    /**
     * Does nothing for an unknown address. H5 or Ascii leaves the host without a transport.
     */
    public void setTransportType(String address, AbstractTransport.Protocol protocol) {
        AbstractHost host = getHost(address);
        if (host != null) {
            host.setTransport(protocol);
        }
    }

    /**
     * Send the raw data to Bluetooth device.
     *
     * @param address The address of the Bluetooth device.
     * @param data    The raw data which is sent to the Bluetooth device.
     * @return True if the data is sent to the Bluetooth device, else False.
     */
    public boolean send(String address, byte[] data) {
        logger.debug(TAG, "send()");

        // This locks the hosts map, not lock. Concurrent send calls are serialized with each
        // other but not with connectDevice or disconnect.
        synchronized (hosts) {
            if (!isConnected(address)) {
                return false;
            }

            AbstractHost host = getHost(address);

            logger.debug(TAG, "Send: " + ByteUtils.toSpacedHexString(data));
            return host.sendData(data);
        }
    }
}
