/*
 * Forwards temperature callbacks from Java into managed code. Each public method hands its
 * boolean, float or info object to a native twin bound through the registered table. Construction
 * activates the managed peer, and the reference list holds Java objects for the managed side until
 * they are cleared.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPTempChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPTempChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Signatures encode the argument types: Z for the boolean state callbacks, F for the float
		// measurement, and an L...; class type for the info object.
		__md_methods = 
			"n_onContinueState:(Z)V:GetOnContinueState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onContinueTemp:(Lcom/caltenex/ble/conn/bean/CRPTempInfo;)V:GetOnContinueTemp_Lcom_caltenex_ble_conn_bean_CRPTempInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onMeasureState:(Z)V:GetOnMeasureState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onMeasureTemp:(F)V:GetOnMeasureTemp_FHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerImplementor, Dafit", CRPTempChangeListenerImplementor.class, __md_methods);
	}


	public CRPTempChangeListenerImplementor ()
	{
		super ();
		// The class comparison keeps subclasses from activating this base managed type a second
		// time.
		if (this.getClass () == CRPTempChangeListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
		}
	}


	public void onContinueState (boolean p0)
	{
		n_onContinueState (p0);
	}

	private native void n_onContinueState (boolean p0);


	public void onContinueTemp (com.caltenex.ble.conn.bean.CRPTempInfo p0)
	{
		n_onContinueTemp (p0);
	}

	private native void n_onContinueTemp (com.caltenex.ble.conn.bean.CRPTempInfo p0);


	public void onMeasureState (boolean p0)
	{
		n_onMeasureState (p0);
	}

	private native void n_onMeasureState (boolean p0);


	/**
	 * The float reaches the managed handler as-is, with no rounding or unit conversion done here.
	 */
	public void onMeasureTemp (float p0)
	{
		n_onMeasureTemp (p0);
	}

	private native void n_onMeasureTemp (float p0);

	/**
	 * Stays null until the first reference is added. Clearing empties the list but does not drop
	 * it.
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
