/*
 * Hands each integer connection-state change from the Java listener to a registered native method,
 * unchanged, where the managed peer handles it. The static registration and the activation in the
 * constructor tie the two sides together.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBleConnectionStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBleConnectionStateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionStateChange:(I)V:GetOnConnectionStateChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleConnectionStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBleConnectionStateListenerImplementor, Dafit", CRPBleConnectionStateListenerImplementor.class, __md_methods);
	}
	
	public CRPBleConnectionStateListenerImplementor ()
	{
		super ();
		// The exact-class check means an instance of a subclass skips this call. Such an instance
		// is therefore not bound under this class's managed type name by this constructor.
		if (getClass () == CRPBleConnectionStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBleConnectionStateListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onConnectionStateChange (int p0)
	{
		n_onConnectionStateChange (p0);
	}
	
	private native void n_onConnectionStateChange (int p0);
	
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
