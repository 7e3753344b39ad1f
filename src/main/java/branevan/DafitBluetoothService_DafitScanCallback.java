/*
 * Receives Android BLE scan results and passes each one, with its callback type, to a managed scan
 * callback through a native method registered in the static block. Only onScanResult is routed;
 * the other ScanCallback methods keep the framework's own behavior.
 */
package branevan;

public class DafitBluetoothService_DafitScanCallback
	extends android.bluetooth.le.ScanCallback
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScanResult:(ILandroid/bluetooth/le/ScanResult;)V:GetOnScanResult_ILandroid_bluetooth_le_ScanResult_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitBluetoothService+DafitScanCallback, SmartWatch.Droid", DafitBluetoothService_DafitScanCallback.class, __md_methods);
	}


	public DafitBluetoothService_DafitScanCallback ()
	{
		super ();
		// Runs only for this exact class; a subclass activates its own managed type from its own
		// constructor.
		if (getClass () == DafitBluetoothService_DafitScanCallback.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitBluetoothService+DafitScanCallback, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onScanResult (int p0, android.bluetooth.le.ScanResult p1)
	{
		n_onScanResult (p0, p1);
	}

	private native void n_onScanResult (int p0, android.bluetooth.le.ScanResult p1);

	private java.util.ArrayList refList;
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
