/*
 * Bridges HRV callbacks from the Java listener interface to a managed peer: HRV changes,
 * measurement counts and intervals, measurement results, and real-time RRI values. The static
 * block registers five native methods with mono.android.Runtime. The constructor activates the
 * managed instance. Each public method forwards its int and object arguments, in order, to the
 * matching n_ native method.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPHrvChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPHrvChangeListener
{
	public static final String __md_methods;
	static {
		// Signatures such as (II)V and (IILcom/caltenex/ble/conn/bean/CRPHrvInfo;)V must mirror the
		// native declarations argument for argument.
		__md_methods = 
			"n_onHrvChange:(Lcom/caltenex/ble/conn/bean/CRPHrvInfo;)V:GetOnHrvChange_Lcom_caltenex_ble_conn_bean_CRPHrvInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerInvoker, Dafit\n" +
			"n_onMeasureCount:(II)V:GetOnMeasureCount_IIHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerInvoker, Dafit\n" +
			"n_onMeasureInterval:(I)V:GetOnMeasureInterval_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerInvoker, Dafit\n" +
			"n_onMeasureResult:(IILcom/caltenex/ble/conn/bean/CRPHrvInfo;)V:GetOnMeasureResult_IILcom_caltenex_ble_conn_bean_CRPHrvInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerInvoker, Dafit\n" +
			"n_onRealRri:(II)V:GetOnRealRri_IIHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerInvoker, Dafit\n" +
			"";
		// This runs during class initialization, so the native methods are bound before any
		// instance can call them.
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerImplementor, Dafit", CRPHrvChangeListenerImplementor.class, __md_methods);
	}


	public CRPHrvChangeListenerImplementor ()
	{
		super ();
		// Activation runs only for exact instances of this class, not subclasses.
		if (getClass () == CRPHrvChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPHrvChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onHrvChange (com.caltenex.ble.conn.bean.CRPHrvInfo p0)
	{
		n_onHrvChange (p0);
	}

	private native void n_onHrvChange (com.caltenex.ble.conn.bean.CRPHrvInfo p0);


	public void onMeasureCount (int p0, int p1)
	{
		n_onMeasureCount (p0, p1);
	}

	private native void n_onMeasureCount (int p0, int p1);


	public void onMeasureInterval (int p0)
	{
		n_onMeasureInterval (p0);
	}

	private native void n_onMeasureInterval (int p0);


	/**
	 * The two ints and the CRPHrvInfo are passed in declaration order, matching the (IIL...;)V
	 * signature.
	 */
	public void onMeasureResult (int p0, int p1, com.caltenex.ble.conn.bean.CRPHrvInfo p2)
	{
		n_onMeasureResult (p0, p1, p2);
	}

	private native void n_onMeasureResult (int p0, int p1, com.caltenex.ble.conn.bean.CRPHrvInfo p2);


	/**
	 * Both ints are forwarded in the order they were received.
	 */
	public void onRealRri (int p0, int p1)
	{
		n_onRealRri (p0, p1);
	}

	private native void n_onRealRri (int p0, int p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first added reference and then keeps every added object
		// strongly reachable until it is cleared.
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
