/*
 * Bridges heart-rate callbacks from the Java listener interface to a managed peer: single and
 * 24-hour results, history, ongoing measurement values, movement results, and dynamic-rate
 * completion. The static block registers six native methods with mono.android.Runtime. The
 * constructor activates the managed instance. Each public callback forwards its arguments, in
 * order and unchanged, to the n_ native method of the same name. Java objects passed to
 * monodroidAddReference stay strongly referenced in refList until it is cleared.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPHeartRateChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPHeartRateChangeListener
{
	public static final String __md_methods;
	static {
		// Handler getter names are taken as written and must match the invoker type exactly, or
		// the method cannot be bound.
		__md_methods = 
			"n_on24HourMeasureResult:(Lcom/caltenex/ble/conn/bean/CRPHeartRateInfo;)V:GetOnOn24HourMeasureResult_Lcom_caltenex_ble_conn_bean_CRPHeartRateInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onHistoryHeartRate:(Ljava/util/List;)V:GetOnHistoryHeartRate_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMeasureComplete:(Lcom/caltenex/ble/conn/type/CRPHistoryDynamicRateType;Lcom/caltenex/ble/conn/bean/CRPHeartRateInfo;)V:GetOnMeasureComplete_Lcom_caltenex_ble_conn_type_CRPHistoryDynamicRateType_Lcom_caltenex_ble_conn_bean_CRPHeartRateInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMeasuring:(I)V:GetOnMeasuring_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMovementMeasureResult:(Ljava/util/List;)V:GetOnMovementMeasureResult_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onOnceMeasureComplete:(I)V:GetOnOnceMeasureComplete_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerImplementor, Dafit", CRPHeartRateChangeListenerImplementor.class, __md_methods);
	}


	public CRPHeartRateChangeListenerImplementor ()
	{
		super ();
		// The exact-class comparison keeps activation from running for subclass instances.
		if (getClass () == CRPHeartRateChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void on24HourMeasureResult (com.caltenex.ble.conn.bean.CRPHeartRateInfo p0)
	{
		n_on24HourMeasureResult (p0);
	}

	private native void n_on24HourMeasureResult (com.caltenex.ble.conn.bean.CRPHeartRateInfo p0);


	public void onHistoryHeartRate (java.util.List p0)
	{
		n_onHistoryHeartRate (p0);
	}

	private native void n_onHistoryHeartRate (java.util.List p0);


	/**
	 * Both arguments go through in the same order, which matches the two-parameter JNI signature
	 * registered for n_onMeasureComplete.
	 */
	public void onMeasureComplete (com.caltenex.ble.conn.type.CRPHistoryDynamicRateType p0, com.caltenex.ble.conn.bean.CRPHeartRateInfo p1)
	{
		n_onMeasureComplete (p0, p1);
	}

	private native void n_onMeasureComplete (com.caltenex.ble.conn.type.CRPHistoryDynamicRateType p0, com.caltenex.ble.conn.bean.CRPHeartRateInfo p1);


	public void onMeasuring (int p0)
	{
		n_onMeasuring (p0);
	}

	private native void n_onMeasuring (int p0);


	/**
	 * The raw List is passed on as is, with no check on its element type.
	 */
	public void onMovementMeasureResult (java.util.List p0)
	{
		n_onMovementMeasureResult (p0);
	}

	private native void n_onMovementMeasureResult (java.util.List p0);


	/**
	 * The int is forwarded directly, with no range check on the Java side.
	 */
	public void onOnceMeasureComplete (int p0)
	{
		n_onOnceMeasureComplete (p0);
	}

	private native void n_onOnceMeasureComplete (int p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated lazily. ArrayList keeps duplicates, so adding the same object
		// twice holds it twice.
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
