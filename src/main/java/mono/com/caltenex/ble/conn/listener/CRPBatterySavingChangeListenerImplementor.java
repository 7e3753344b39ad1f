/*
 * Forwards a battery-saving boolean from the Java listener interface to a native method
 * implemented on the managed side. The static block first registers the class under its managed
 * type name. The constructor triggers creation of the managed peer, and the two reference methods
 * hold objects the peer needs kept alive.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBatterySavingChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBatterySavingChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBatterSaving:(Z)V:GetOnBatterSaving_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBatterySavingChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBatterySavingChangeListenerImplementor, Dafit", CRPBatterySavingChangeListenerImplementor.class, __md_methods);
	}
	
	public CRPBatterySavingChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPBatterySavingChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBatterySavingChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onBatterSaving (boolean p0)
	{
		n_onBatterSaving (p0);
	}
	
	private native void n_onBatterSaving (boolean p0);
	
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
