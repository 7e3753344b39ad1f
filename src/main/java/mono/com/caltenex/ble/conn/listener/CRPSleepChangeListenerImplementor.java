/*
 * Carries sleep data from Java to managed code through two callbacks. One is for a past day and
 * pairs a day value with its sleep info; the other is for current sleep info. Registration at
 * class load lists both native methods, and the constructor activates the managed peer for a
 * direct instance. Each callback forwards its arguments unchanged.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPSleepChangeListener;

public class CRPSleepChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPSleepChangeListener
{
	public static final String __md_methods;
	static {
		// The history entry's signature lists two class parameters in call order, the day first
		// and the sleep info second, matching n_onHistorySleepChange.
		__md_methods = 
			"n_onHistorySleepChange:(Lcom/caltenex/ble/conn/type/CRPHistoryDay;Lcom/caltenex/ble/conn/bean/CRPSleepInfo;)V:GetOnHistorySleepChange_Lcom_caltenex_ble_conn_type_CRPHistoryDay_Lcom_caltenex_ble_conn_bean_CRPSleepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerInvoker, Dafit\n" +
			"n_onSleepChange:(Lcom/caltenex/ble/conn/bean/CRPSleepInfo;)V:GetOnSleepChange_Lcom_caltenex_ble_conn_bean_CRPSleepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerImplementor, Dafit", CRPSleepChangeListenerImplementor.class, __md_methods);
	}


	public CRPSleepChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPSleepChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onHistorySleepChange (com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPSleepInfo p1)
	{
		n_onHistorySleepChange (p0, p1);
	}

	private native void n_onHistorySleepChange (com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPSleepInfo p1);


	public void onSleepChange (com.caltenex.ble.conn.bean.CRPSleepInfo p0)
	{
		n_onSleepChange (p0);
	}

	private native void n_onSleepChange (com.caltenex.ble.conn.bean.CRPSleepInfo p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated; called before any add it does nothing, because the
	 * list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
