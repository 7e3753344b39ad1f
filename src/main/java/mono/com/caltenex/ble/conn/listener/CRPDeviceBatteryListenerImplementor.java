/*
 * Forwards battery callbacks from Java into managed code through two native methods registered at
 * class initialization. The constructor activates the managed peer, and the reference list holds
 * objects that peer needs.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPDeviceBatteryListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPDeviceBatteryListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDeviceBattery:(I)V:GetOnDeviceBattery_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerInvoker, Dafit\n" +
			"n_onSubscribe:(Z)V:GetOnSubscribe_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerImplementor, Dafit", CRPDeviceBatteryListenerImplementor.class, __md_methods);
	}
	
	/**
	 * Activation runs only for an exact instance of this class, passing an empty signature and no
	 * arguments.
	 */
	public CRPDeviceBatteryListenerImplementor () { super (); if (getClass () == CRPDeviceBatteryListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onDeviceBattery (int p0)
	{
		n_onDeviceBattery (p0);
	}

	private native void n_onDeviceBattery (int p0);
	
	public void onSubscribe (boolean p0)
	{
		// The boolean passes through as is, and no state is recorded on the Java side.
		n_onSubscribe (p0);
	}

	private native void n_onSubscribe (boolean p0);
	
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
