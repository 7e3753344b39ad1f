/*
 * Relays three heart-rate-variability callbacks from Java to managed code: a history list, a
 * single int reading and a boolean support flag. Class loading registers the three-entry method
 * table, and construction activates the managed peer. Each public method then forwards its
 * argument unchanged to its native counterpart. The List is passed on as the same object, with no
 * copy or null check here.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPNewHrvChangeListener;

public class CRPNewHrvChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPNewHrvChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHistoryHrv:(Ljava/util/List;)V:GetOnHistoryHrv_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPNewHrvChangeListenerInvoker, Dafit\n" +
			"n_onHrv:(I)V:GetOnHrv_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPNewHrvChangeListenerInvoker, Dafit\n" +
			"n_onSupportHrv:(Z)V:GetOnSupportHrv_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPNewHrvChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPNewHrvChangeListenerImplementor, Dafit", CRPNewHrvChangeListenerImplementor.class, __md_methods);
	}


	public CRPNewHrvChangeListenerImplementor ()
	{
		super ();
		// Activation runs only when this exact class is constructed; for a subclass instance the
		// check fails and nothing is activated here.
		if (getClass () == CRPNewHrvChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPNewHrvChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onHistoryHrv (java.util.List p0)
	{
		n_onHistoryHrv (p0);
	}

	private native void n_onHistoryHrv (java.util.List p0);


	public void onHrv (int p0)
	{
		n_onHrv (p0);
	}

	private native void n_onHrv (int p0);


	public void onSupportHrv (boolean p0)
	{
		n_onSupportHrv (p0);
	}

	private native void n_onSupportHrv (boolean p0);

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
