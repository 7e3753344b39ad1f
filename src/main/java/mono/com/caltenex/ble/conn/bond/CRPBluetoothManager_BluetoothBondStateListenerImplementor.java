/*
 * Bridges a Java listener for bond-state and connection-state events to managed code in the Mono
 * runtime. Each public callback passes its arguments unchanged to a private native method, and the
 * static block registers the managed handlers behind those methods. That registration runs when
 * the class initializes, so it is in place before any instance can be built or called. The
 * constructor ties each new Java object to a managed peer, and the reference list keeps objects
 * reachable from Java while that peer needs them.
 */
package mono.com.caltenex.ble.conn.bond;

public class CRPBluetoothManager_BluetoothBondStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.bond.CRPBluetoothManager.BluetoothBondStateListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method name, its JNI signature, the handler
		// getter and the invoker type, and the empty string closes the list.
		__md_methods = 
			"n_onBondStateChanged:(Landroid/bluetooth/BluetoothDevice;I)V:GetOnBondStateChanged_Landroid_bluetooth_BluetoothDevice_IHandler:Com.Caltenex.Ble.Conn.Bond.CRPBluetoothManager/IBluetoothBondStateListenerInvoker, Dafit\n" +
			"n_onConnectionState:(Landroid/bluetooth/BluetoothDevice;II)V:GetOnConnectionState_Landroid_bluetooth_BluetoothDevice_IIHandler:Com.Caltenex.Ble.Conn.Bond.CRPBluetoothManager/IBluetoothBondStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Bond.CRPBluetoothManager+IBluetoothBondStateListenerImplementor, Dafit", CRPBluetoothManager_BluetoothBondStateListenerImplementor.class, __md_methods);
	}


	public CRPBluetoothManager_BluetoothBondStateListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates its managed peer here; an instance of a
		// subclass skips the call.
		if (getClass () == CRPBluetoothManager_BluetoothBondStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Bond.CRPBluetoothManager+IBluetoothBondStateListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onBondStateChanged (android.bluetooth.BluetoothDevice p0, int p1)
	{
		n_onBondStateChanged (p0, p1);
	}

	private native void n_onBondStateChanged (android.bluetooth.BluetoothDevice p0, int p1);


	public void onConnectionState (android.bluetooth.BluetoothDevice p0, int p1, int p2)
	{
		n_onConnectionState (p0, p1, p2);
	}

	private native void n_onConnectionState (android.bluetooth.BluetoothDevice p0, int p1, int p2);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add, so an instance that never receives a reference never
	 * allocates it.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
