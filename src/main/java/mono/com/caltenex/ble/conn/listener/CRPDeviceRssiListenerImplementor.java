/*
 * Forwards device RSSI callbacks from the Java listener interface to a managed peer object. The
 * static block registers the native method with mono.android.Runtime, and the constructor
 * activates the managed counterpart. onDeviceRssi then hands its int unchanged to n_onDeviceRssi,
 * which is bound to the handler named in __md_methods.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPDeviceRssiListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPDeviceRssiListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDeviceRssi:(I)V:GetOnDeviceRssi_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPDeviceRssiListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPDeviceRssiListenerImplementor, Dafit", CRPDeviceRssiListenerImplementor.class, __md_methods);
	}


	public CRPDeviceRssiListenerImplementor ()
	{
		super ();
		// Activation runs only for an exact instance of this class, so a subclass constructor does
		// not trigger it here.
		if (getClass () == CRPDeviceRssiListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPDeviceRssiListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onDeviceRssi (int p0)
	{
		n_onDeviceRssi (p0);
	}

	private native void n_onDeviceRssi (int p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily on the first reference, and it holds strong references that
		// keep those objects reachable from Java.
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
