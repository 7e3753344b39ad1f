/*
 * Forwards blood-pressure listener callbacks from Java into managed Mono code. Class
 * initialization binds the four native methods to managed handlers, the constructor activates the
 * managed peer, and each public callback passes its arguments unchanged to its native counterpart.
 * The reference list keeps Java objects reachable while the managed peer needs them.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBloodPressureChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPBloodPressureChangeListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry names a native method, its JNI signature, the managed
		// handler getter and the invoker type. An entry that stops matching its native declaration
		// leaves that method unbound.
		__md_methods = 
			"n_onBloodPressureChange:(II)V:GetOnBloodPressureChange_IIHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerInvoker, Dafit\n" +
			"n_onContinueBloodPressure:(Lcom/caltenex/ble/conn/bean/CRPBloodPressureInfo;)V:GetOnContinueBloodPressure_Lcom_caltenex_ble_conn_bean_CRPBloodPressureInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerInvoker, Dafit\n" +
			"n_onContinueState:(Z)V:GetOnContinueState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerInvoker, Dafit\n" +
			"n_onHistoryBloodPressure:(Ljava/util/List;)V:GetOnHistoryBloodPressure_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerImplementor, Dafit", CRPBloodPressureChangeListenerImplementor.class, __md_methods);
	}
	
	/**
	 * Only an instance of exactly this class activates its managed peer here; subclass instances
	 * skip this call.
	 */
	public CRPBloodPressureChangeListenerImplementor () { super (); if (getClass () == CRPBloodPressureChangeListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBloodPressureChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onBloodPressureChange (int p0, int p1)
	{
		n_onBloodPressureChange (p0, p1);
	}

	private native void n_onBloodPressureChange (int p0, int p1);
	
	public void onContinueBloodPressure (com.caltenex.ble.conn.bean.CRPBloodPressureInfo p0)
	{
		n_onContinueBloodPressure (p0);
	}

	private native void n_onContinueBloodPressure (com.caltenex.ble.conn.bean.CRPBloodPressureInfo p0);
	
	public void onContinueState (boolean p0)
	{
		n_onContinueState (p0);
	}

	private native void n_onContinueState (boolean p0);
	
	public void onHistoryBloodPressure (java.util.List p0)
	{
		n_onHistoryBloodPressure (p0);
	}

	private native void n_onHistoryBloodPressure (java.util.List p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Strong references in the lazily created list keep each added object from being
		// garbage-collected until the list is cleared.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
