/*
 * Passes Bluetooth GATT client callbacks from Java into managed code under the Mono Android
 * runtime. Loading the class registers a method table that maps each native stub to a managed
 * handler, and construction creates or attaches the managed peer. Every listener method then hands
 * its gatt object, characteristic or descriptor, and integer codes straight to its native stub,
 * with no checks or conversion. Status and state values are not read on the Java side, so the
 * managed handler sees exactly what Android delivered.
 */
package mono.com.mediatek.wearableProfiles;

public class GattListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.wearableProfiles.GattListener
{
	public static final String __md_methods;
	static {
		// Each entry must match a native declaration below, so changing a method's parameters
		// means changing its JNI signature here too, e.g. (Landroid/bluetooth/BluetoothGatt;II)V
		// for a gatt plus two ints that returns void.
		__md_methods = 
			"n_onCharacteristicChanged:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;)V:GetOnCharacteristicChanged_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_Handler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onCharacteristicRead:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;I)V:GetOnCharacteristicRead_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onCharacteristicWrite:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattCharacteristic;I)V:GetOnCharacteristicWrite_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattCharacteristic_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onConnectionStateChange:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnConnectionStateChange_Landroid_bluetooth_BluetoothGatt_IIHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onDescriptorRead:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattDescriptor;I)V:GetOnDescriptorRead_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattDescriptor_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onDescriptorWrite:(Landroid/bluetooth/BluetoothGatt;Landroid/bluetooth/BluetoothGattDescriptor;I)V:GetOnDescriptorWrite_Landroid_bluetooth_BluetoothGatt_Landroid_bluetooth_BluetoothGattDescriptor_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onMtuChanged:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnMtuChanged_Landroid_bluetooth_BluetoothGatt_IIHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onReadRemoteRssi:(Landroid/bluetooth/BluetoothGatt;II)V:GetOnReadRemoteRssi_Landroid_bluetooth_BluetoothGatt_IIHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onReliableWriteCompleted:(Landroid/bluetooth/BluetoothGatt;I)V:GetOnReliableWriteCompleted_Landroid_bluetooth_BluetoothGatt_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"n_onServicesDiscovered:(Landroid/bluetooth/BluetoothGatt;I)V:GetOnServicesDiscovered_Landroid_bluetooth_BluetoothGatt_IHandler:Com.Mediatek.WearableProfiles.IGattListenerInvoker, Fundo\n" +
			"";
		// Registration runs once per class load and must come before any callback, because the
		// native methods have no binding until it completes.
		mono.android.Runtime.register ("Com.Mediatek.WearableProfiles.IGattListenerImplementor, Fundo", GattListenerImplementor.class, __md_methods);
	}


	public GattListenerImplementor ()
	{
		super ();
		// The type check keeps a Java subclass from activating this base peer; the empty signature
		// and empty argument array build the managed type with its parameterless constructor.
		if (getClass () == GattListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.WearableProfiles.IGattListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onCharacteristicChanged (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic)
	{
		// Forwarding is synchronous: the callback returns only after the managed handler finishes,
		// so slow handling holds up the thread that delivered the callback.
		n_onCharacteristicChanged (gatt, characteristic);
	}

	private native void n_onCharacteristicChanged (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1);


	public void onCharacteristicRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status)
	{
		n_onCharacteristicRead (gatt, characteristic, status);
	}

	private native void n_onCharacteristicRead (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1, int p2);


	public void onCharacteristicWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattCharacteristic characteristic, int status)
	{
		n_onCharacteristicWrite (gatt, characteristic, status);
	}

	private native void n_onCharacteristicWrite (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattCharacteristic p1, int p2);


	/**
	 * Arguments keep their order, so status comes before newState here, while onMtuChanged and
	 * onReadRemoteRssi put their value before status.
	 */
	public void onConnectionStateChange (android.bluetooth.BluetoothGatt gatt, int status, int newState)
	{
		n_onConnectionStateChange (gatt, status, newState);
	}

	private native void n_onConnectionStateChange (android.bluetooth.BluetoothGatt p0, int p1, int p2);


	public void onDescriptorRead (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status)
	{
		n_onDescriptorRead (gatt, descriptor, status);
	}

	private native void n_onDescriptorRead (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattDescriptor p1, int p2);


	public void onDescriptorWrite (android.bluetooth.BluetoothGatt gatt, android.bluetooth.BluetoothGattDescriptor descriptor, int status)
	{
		n_onDescriptorWrite (gatt, descriptor, status);
	}

	private native void n_onDescriptorWrite (android.bluetooth.BluetoothGatt p0, android.bluetooth.BluetoothGattDescriptor p1, int p2);


	/**
	 * The mtu value comes first and status second, which matches the two ints in this method's
	 * table entry.
	 */
	public void onMtuChanged (android.bluetooth.BluetoothGatt gatt, int mtu, int status)
	{
		n_onMtuChanged (gatt, mtu, status);
	}

	private native void n_onMtuChanged (android.bluetooth.BluetoothGatt p0, int p1, int p2);


	public void onReadRemoteRssi (android.bluetooth.BluetoothGatt gatt, int rssi, int status)
	{
		n_onReadRemoteRssi (gatt, rssi, status);
	}

	private native void n_onReadRemoteRssi (android.bluetooth.BluetoothGatt p0, int p1, int p2);


	public void onReliableWriteCompleted (android.bluetooth.BluetoothGatt gatt, int status)
	{
		n_onReliableWriteCompleted (gatt, status);
	}

	private native void n_onReliableWriteCompleted (android.bluetooth.BluetoothGatt p0, int p1);


	public void onServicesDiscovered (android.bluetooth.BluetoothGatt gatt, int status)
	{
		n_onServicesDiscovered (gatt, status);
	}

	private native void n_onServicesDiscovered (android.bluetooth.BluetoothGatt p0, int p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created only on first use, so an instance that never receives a reference holds
	 * no list. Objects added here stay reachable from Java until monodroidClearReferences empties
	 * the list.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing keeps the list allocated for later additions; a null list means nothing was
		// ever added, so there is nothing to do.
		if (refList != null)
			refList.clear ();
	}
}
