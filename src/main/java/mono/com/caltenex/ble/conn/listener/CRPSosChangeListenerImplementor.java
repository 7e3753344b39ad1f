/*
 * Signals an SOS event from Java to managed code. onSos carries no data and only calls its native
 * counterpart, which is registered at class load with signature ()V.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPSosChangeListener;

public class CRPSosChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPSosChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSos:()V:GetOnSosHandler:Com.Caltenex.Ble.Conn.Listener.ICRPSosChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPSosChangeListenerImplementor, Dafit", CRPSosChangeListenerImplementor.class, __md_methods);
	}


	public CRPSosChangeListenerImplementor ()
	{
		super ();
		// The empty string and empty array mean no constructor arguments are passed to the managed
		// peer.
		if (getClass () == CRPSosChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPSosChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onSos ()
	{
		n_onSos ();
	}

	private native void n_onSos ();

	private java.util.ArrayList refList;
	/**
	 * Null until the first monodroidAddReference call creates it.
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
