/*
 * Passes breath-rate listener events from Java to managed code. Every public callback forwards its
 * argument to a private native method, which the static block binds to a managed handler.
 * Instances are tied to a managed peer at construction, and a private list pins objects the peer
 * depends on.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBreathRateChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPBreathRateChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onBreathRate:(I)V:GetOnBreathRate_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerInvoker, Dafit\n" +
			"n_onHistoryBreathRate:(Ljava/util/List;)V:GetOnHistoryBreathRate_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerInvoker, Dafit\n" +
			"n_onTimingBreathRate:(Lcom/caltenex/ble/conn/bean/CRPBreathRateInfo;)V:GetOnTimingBreathRate_Lcom_caltenex_ble_conn_bean_CRPBreathRateInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerInvoker, Dafit\n" +
			"n_onTimingBreathRateState:(Z)V:GetOnTimingBreathRateState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerInvoker, Dafit\n" +
			"";
		// Registration happens during class initialization, before any constructor or callback can
		// run, so no native call reaches an unbound method.
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerImplementor, Dafit", CRPBreathRateChangeListenerImplementor.class, __md_methods);
	}
	
	/**
	 * The exact-class check keeps subclass instances from activating this class's managed type.
	 */
	public CRPBreathRateChangeListenerImplementor () { super (); if (getClass () == CRPBreathRateChangeListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBreathRateChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onBreathRate (int p0)
	{
		n_onBreathRate (p0);
	}

	private native void n_onBreathRate (int p0);
	
	public void onHistoryBreathRate (java.util.List p0)
	{
		n_onHistoryBreathRate (p0);
	}

	private native void n_onHistoryBreathRate (java.util.List p0);
	
	public void onTimingBreathRate (com.caltenex.ble.conn.bean.CRPBreathRateInfo p0)
	{
		n_onTimingBreathRate (p0);
	}

	private native void n_onTimingBreathRate (com.caltenex.ble.conn.bean.CRPBreathRateInfo p0);
	
	public void onTimingBreathRateState (boolean p0)
	{
		n_onTimingBreathRateState (p0);
	}

	private native void n_onTimingBreathRateState (boolean p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created when the first reference is added, so an instance that never
		// receives one allocates nothing. Duplicates are kept as separate entries.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
