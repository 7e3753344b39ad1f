/* Stand-in for the RealSil (Realtek) Bluetooth SDK's BluetoothClient: a type the listeners name only. */
package com.realsil.sdk.core.bluetooth.connection;

public class BluetoothClient {
}
