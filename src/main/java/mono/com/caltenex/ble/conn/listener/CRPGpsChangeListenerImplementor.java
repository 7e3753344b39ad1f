/*
 * Bridges GPS callbacks from the Java listener interface to a managed peer: the current path, the
 * history path list, the location and the EPO type change. Registration with mono.android.Runtime
 * binds four native methods to the handler getters listed in __md_methods. The constructor
 * activates the managed instance. Each public method passes its single object argument unchanged
 * to its n_ native method. The reference list keeps Java objects alive while the managed side uses
 * them.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPGpsChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPGpsChangeListener
{
	public static final String __md_methods;
	static {
		// In the onLocationChanged signature, CRPGpsPathInfo$Location is the JNI form of the
		// nested Location class. It has to match the Java parameter type, or the binding will not
		// resolve.
		__md_methods = 
			"n_onGpsPathChange:(Lcom/caltenex/ble/conn/bean/CRPGpsPathInfo;)V:GetOnGpsPathChange_Lcom_caltenex_ble_conn_bean_CRPGpsPathInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onHistoryGpsPathChange:(Ljava/util/List;)V:GetOnHistoryGpsPathChange_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onLocationChanged:(Lcom/caltenex/ble/conn/bean/CRPGpsPathInfo$Location;)V:GetOnLocationChanged_Lcom_caltenex_ble_conn_bean_CRPGpsPathInfo_Location_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onUpdateEpoChange:(Lcom/caltenex/ble/conn/type/CRPEpoType;)V:GetOnUpdateEpoChange_Lcom_caltenex_ble_conn_type_CRPEpoType_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerImplementor, Dafit", CRPGpsChangeListenerImplementor.class, __md_methods);
	}


	public CRPGpsChangeListenerImplementor ()
	{
		super ();
		// Activation is limited to exact instances of this class, so a subclass constructor does
		// not trigger it here.
		if (getClass () == CRPGpsChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onGpsPathChange (com.caltenex.ble.conn.bean.CRPGpsPathInfo p0)
	{
		n_onGpsPathChange (p0);
	}

	private native void n_onGpsPathChange (com.caltenex.ble.conn.bean.CRPGpsPathInfo p0);


	/**
	 * The raw List carries no element type, so its contents are not checked before being
	 * forwarded.
	 */
	public void onHistoryGpsPathChange (java.util.List p0)
	{
		n_onHistoryGpsPathChange (p0);
	}

	private native void n_onHistoryGpsPathChange (java.util.List p0);


	public void onLocationChanged (com.caltenex.ble.conn.bean.CRPGpsPathInfo.Location p0)
	{
		n_onLocationChanged (p0);
	}

	private native void n_onLocationChanged (com.caltenex.ble.conn.bean.CRPGpsPathInfo.Location p0);


	public void onUpdateEpoChange (com.caltenex.ble.conn.type.CRPEpoType p0)
	{
		n_onUpdateEpoChange (p0);
	}

	private native void n_onUpdateEpoChange (com.caltenex.ble.conn.type.CRPEpoType p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first call and holds strong references until
		// monodroidClearReferences empties it.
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
