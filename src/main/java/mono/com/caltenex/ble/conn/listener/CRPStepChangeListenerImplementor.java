/*
 * Carries step counts from Java to managed code through two callbacks: one for a past day with its
 * step info, and one for the current step info. Class loading registers both native methods, and
 * construction activates the managed peer when this exact class is instantiated. Each callback
 * passes its arguments through unchanged. The reference list lets the managed side pin Java
 * objects to this peer.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPStepChangeListener;

public class CRPStepChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPStepChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHistoryStepChange:(Lcom/caltenex/ble/conn/type/CRPHistoryDay;Lcom/caltenex/ble/conn/bean/CRPStepInfo;)V:GetOnHistoryStepChange_Lcom_caltenex_ble_conn_type_CRPHistoryDay_Lcom_caltenex_ble_conn_bean_CRPStepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerInvoker, Dafit\n" +
			"n_onStepChange:(Lcom/caltenex/ble/conn/bean/CRPStepInfo;)V:GetOnStepChange_Lcom_caltenex_ble_conn_bean_CRPStepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerImplementor, Dafit", CRPStepChangeListenerImplementor.class, __md_methods);
	}


	public CRPStepChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPStepChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both arguments go to the native method in the same order, day then step info, as declared in
	 * the method table.
	 */
	public void onHistoryStepChange (com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPStepInfo p1)
	{
		n_onHistoryStepChange (p0, p1);
	}

	private native void n_onHistoryStepChange (com.caltenex.ble.conn.type.CRPHistoryDay p0, com.caltenex.ble.conn.bean.CRPStepInfo p1);


	public void onStepChange (com.caltenex.ble.conn.bean.CRPStepInfo p0)
	{
		n_onStepChange (p0);
	}

	private native void n_onStepChange (com.caltenex.ble.conn.bean.CRPStepInfo p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing leaves refList allocated rather than resetting it to null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
