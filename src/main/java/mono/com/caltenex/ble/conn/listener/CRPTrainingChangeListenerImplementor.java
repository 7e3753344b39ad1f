/*
 * Relays training callbacks, one with a history list and one with a single info object, from Java
 * to managed handlers. The relay goes through native methods bound when the class loads. The
 * constructor creates the managed peer, and the reference list keeps objects reachable until the
 * runtime clears it.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPTrainingChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPTrainingChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Two entries, one for each native method declared below. The raw List signature carries
		// no element type.
		__md_methods = 
			"n_onHistoryTrainingChange:(Ljava/util/List;)V:GetOnHistoryTrainingChange_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPTrainingChangeListenerInvoker, Dafit\n" +
			"n_onTrainingChange:(Lcom/caltenex/ble/conn/bean/CRPTrainingInfo;)V:GetOnTrainingChange_Lcom_caltenex_ble_conn_bean_CRPTrainingInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPTrainingChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPTrainingChangeListenerImplementor, Dafit", CRPTrainingChangeListenerImplementor.class, __md_methods);
	}


	public CRPTrainingChangeListenerImplementor ()
	{
		super ();
		// Activation runs only for an exact instance, so subclasses do not create this managed
		// type.
		if (this.getClass () == CRPTrainingChangeListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPTrainingChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The list is passed through untouched. Null or empty lists reach the managed handler
	 * unchanged.
	 */
	public void onHistoryTrainingChange (java.util.List p0)
	{
		n_onHistoryTrainingChange (p0);
	}

	private native void n_onHistoryTrainingChange (java.util.List p0);


	public void onTrainingChange (com.caltenex.ble.conn.bean.CRPTrainingInfo p0)
	{
		n_onTrainingChange (p0);
	}

	private native void n_onTrainingChange (com.caltenex.ble.conn.bean.CRPTrainingInfo p0);

	/**
	 * Lazily allocated holder for objects the runtime asks this peer to keep reachable.
	 */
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
