/*
 * Bridges BLE scan and connection-state callbacks from the device library to a managed Mono class.
 * Each public callback passes its argument unchanged to a private native method. The static block
 * registers those native methods with the Mono runtime under a managed type name. The constructor
 * asks the runtime to create the matching managed object, and refList holds Java objects the
 * managed side adds.
 */
package branevan;

public class DafitBluetoothService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.scan.callback.CRPScanCallback,
		com.caltenex.ble.conn.listener.CRPBleConnectionStateListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each line is name, JNI signature, handler and invoker type. The runtime binds each
		// native method to its managed handler from these strings, so a signature here must match
		// its Java method.
		__md_methods = 
			"n_onScanComplete:(Ljava/util/List;)V:GetOnScanComplete_Ljava_util_List_Handler:Com.Caltenex.Ble.Scan.Callback.ICRPScanCallbackInvoker, Dafit\n" +
			"n_onScanning:(Lcom/caltenex/ble/scan/bean/CRPScanDevice;)V:GetOnScanning_Lcom_caltenex_ble_scan_bean_CRPScanDevice_Handler:Com.Caltenex.Ble.Scan.Callback.ICRPScanCallbackInvoker, Dafit\n" +
			"n_onConnectionStateChange:(I)V:GetOnConnectionStateChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleConnectionStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitBluetoothService, SmartWatch.Droid", DafitBluetoothService.class, __md_methods);
	}


	public DafitBluetoothService ()
	{
		super ();
		// Activation is skipped when a subclass is being built, so a subclass's own constructor
		// activates its managed type instead of this one.
		if (getClass () == DafitBluetoothService.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitBluetoothService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onScanComplete (java.util.List p0)
	{
		n_onScanComplete (p0);
	}

	private native void n_onScanComplete (java.util.List p0);


	public void onScanning (com.caltenex.ble.scan.bean.CRPScanDevice p0)
	{
		n_onScanning (p0);
	}

	private native void n_onScanning (com.caltenex.ble.scan.bean.CRPScanDevice p0);


	public void onConnectionStateChange (int p0)
	{
		n_onConnectionStateChange (p0);
	}

	private native void n_onConnectionStateChange (int p0);

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add; clearing empties it but keeps the list object.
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
