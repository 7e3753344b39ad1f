/*
 * Delivers sleep-action change events, each a single info object, from Java to managed code
 * through one registered native method. Registration happens at class load, so it always precedes
 * any instance or callback.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPSleepActionChangeListener;

public class CRPSleepActionChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPSleepActionChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSleepActionChange:(Lcom/caltenex/ble/conn/bean/CRPSleepActionInfo;)V:GetOnSleepActionChange_Lcom_caltenex_ble_conn_bean_CRPSleepActionInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPSleepActionChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPSleepActionChangeListenerImplementor, Dafit", CRPSleepActionChangeListenerImplementor.class, __md_methods);
	}


	public CRPSleepActionChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPSleepActionChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPSleepActionChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onSleepActionChange (com.caltenex.ble.conn.bean.CRPSleepActionInfo p0)
	{
		n_onSleepActionChange (p0);
	}

	private native void n_onSleepActionChange (com.caltenex.ble.conn.bean.CRPSleepActionInfo p0);

	private java.util.ArrayList refList;
	/**
	 * Adds obj to a list held by this peer, so obj stays reachable for as long as this peer is, or
	 * until the list is cleared.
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
