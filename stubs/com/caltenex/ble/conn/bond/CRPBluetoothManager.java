/* Stand-in for the CRP watch SDK: CRPBluetoothManager as its callers in this project use it. */
package com.caltenex.ble.conn.bond;

public class CRPBluetoothManager {

	public interface BluetoothBondStateListener {
		void onBondStateChanged(android.bluetooth.BluetoothDevice p0, int p1);
		void onConnectionState(android.bluetooth.BluetoothDevice p0, int p1, int p2);
	}
}
