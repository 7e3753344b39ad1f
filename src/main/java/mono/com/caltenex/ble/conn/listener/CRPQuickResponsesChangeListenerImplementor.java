/*
 * Routes three quick-response callbacks from Java into managed code: a count object, a detail
 * object and a string for an SMS to send. The static block registers the class with its
 * three-entry method table before any instance exists, and the constructor creates the managed
 * peer. Each public callback hands its argument unchanged to a native method. Objects added
 * through monodroidAddReference stay reachable from this peer until monodroidClearReferences runs.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPQuickResponsesChangeListener;

public class CRPQuickResponsesChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPQuickResponsesChangeListener
{
	public static final String __md_methods;
	static {
		// Class types in a signature appear as L...; with slashes, so (Ljava/lang/String;)V takes
		// one String and returns nothing; the handler names repeat that signature with
		// underscores.
		__md_methods = 
			"n_onQuickResponsesCount:(Lcom/caltenex/ble/conn/bean/CRPQuickResponsesCountInfo;)V:GetOnQuickResponsesCount_Lcom_caltenex_ble_conn_bean_CRPQuickResponsesCountInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPQuickResponsesChangeListenerInvoker, Dafit\n" +
			"n_onQuickResponsesDetail:(Lcom/caltenex/ble/conn/bean/CRPQuickResponsesDetailInfo;)V:GetOnQuickResponsesDetail_Lcom_caltenex_ble_conn_bean_CRPQuickResponsesDetailInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPQuickResponsesChangeListenerInvoker, Dafit\n" +
			"n_onSendSms:(Ljava/lang/String;)V:GetOnSendSms_Ljava_lang_String_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPQuickResponsesChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPQuickResponsesChangeListenerImplementor, Dafit", CRPQuickResponsesChangeListenerImplementor.class, __md_methods);
	}


	public CRPQuickResponsesChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPQuickResponsesChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPQuickResponsesChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onQuickResponsesCount (com.caltenex.ble.conn.bean.CRPQuickResponsesCountInfo p0)
	{
		n_onQuickResponsesCount (p0);
	}

	private native void n_onQuickResponsesCount (com.caltenex.ble.conn.bean.CRPQuickResponsesCountInfo p0);


	public void onQuickResponsesDetail (com.caltenex.ble.conn.bean.CRPQuickResponsesDetailInfo p0)
	{
		n_onQuickResponsesDetail (p0);
	}

	private native void n_onQuickResponsesDetail (com.caltenex.ble.conn.bean.CRPQuickResponsesDetailInfo p0);


	/**
	 * The string reaches managed code exactly as given, including null, since nothing here
	 * inspects it.
	 */
	public void onSendSms (java.lang.String p0)
	{
		n_onSendSms (p0);
	}

	private native void n_onSendSms (java.lang.String p0);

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
