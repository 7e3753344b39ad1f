/*
 * Carries custom-key listener callbacks from Java into managed code. Four native methods are bound
 * to managed handlers when the class initializes, and each public callback forwards its arguments
 * unchanged, including the raw untyped lists. The constructor activates the managed peer, and a
 * lazily created list keeps objects referenced by that peer reachable.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPCustomKeyChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPCustomKeyChangeListener
{
	public static final String __md_methods;
	static {
		// The onSupportFeatureList entry encodes two parameters, a CRPCustomKeyInfo and a List, in
		// one JNI signature. Its handler getter name mirrors that signature, with separators
		// replaced by underscores.
		__md_methods = 
			"n_onSendResult:(Z)V:GetOnSendResult_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerInvoker, Dafit\n" +
			"n_onSupportFeatureList:(Lcom/caltenex/ble/conn/bean/CRPCustomKeyInfo;Ljava/util/List;)V:GetOnSupportFeatureList_Lcom_caltenex_ble_conn_bean_CRPCustomKeyInfo_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerInvoker, Dafit\n" +
			"n_onSupportGameList:(Ljava/util/List;)V:GetOnSupportGameList_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerInvoker, Dafit\n" +
			"n_onSupportTrainingList:(Ljava/util/List;)V:GetOnSupportTrainingList_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerImplementor, Dafit", CRPCustomKeyChangeListenerImplementor.class, __md_methods);
	}
	
	public CRPCustomKeyChangeListenerImplementor () { super (); if (getClass () == CRPCustomKeyChangeListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPCustomKeyChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onSendResult (boolean p0)
	{
		n_onSendResult (p0);
	}

	private native void n_onSendResult (boolean p0);
	
	public void onSupportFeatureList (com.caltenex.ble.conn.bean.CRPCustomKeyInfo p0, java.util.List p1)
	{
		// Arguments keep their order: the native side receives the key info first and the list
		// second.
		n_onSupportFeatureList (p0, p1);
	}

	private native void n_onSupportFeatureList (com.caltenex.ble.conn.bean.CRPCustomKeyInfo p0, java.util.List p1);
	
	public void onSupportGameList (java.util.List p0)
	{
		n_onSupportGameList (p0);
	}

	private native void n_onSupportGameList (java.util.List p0);
	
	public void onSupportTrainingList (java.util.List p0)
	{
		n_onSupportTrainingList (p0);
	}

	private native void n_onSupportTrainingList (java.util.List p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Objects stay held until monodroidClearReferences runs, since nothing here removes single
		// entries.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
