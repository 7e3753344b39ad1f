/*
 * Routes five blood-oxygen callbacks from Java into natives served by the managed peer: a single
 * reading, a continuous-measurement info object, a continuous-mode flag, a history list and a
 * timing-measure value. The static block registers the class and all five signatures. The
 * constructor activates the managed counterpart, after which each public method is a direct
 * pass-through. The reference list keeps objects that the managed side has attached reachable from
 * Java.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBloodOxygenChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener
{
	public static final String __md_methods;
	static {
		// Object parameters appear as L-descriptors, for example
		// "Lcom/caltenex/ble/conn/bean/CRPBloodOxygenInfo;". The history callback's
		// "Ljava/util/List;" carries no element type.
		__md_methods = 
			"n_onBloodOxygen:(I)V:GetOnBloodOxygen_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onContinueBloodOxygen:(Lcom/caltenex/ble/conn/bean/CRPBloodOxygenInfo;)V:GetOnContinueBloodOxygen_Lcom_caltenex_ble_conn_bean_CRPBloodOxygenInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onContinueState:(Z)V:GetOnContinueState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onHistoryBloodOxygen:(Ljava/util/List;)V:GetOnHistoryBloodOxygen_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onTimingMeasure:(I)V:GetOnTimingMeasure_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerImplementor, Dafit", CRPBloodOxygenChangeListenerImplementor.class, __md_methods);
	}
	
	public CRPBloodOxygenChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPBloodOxygenChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onBloodOxygen (int p0)
	{
		n_onBloodOxygen (p0);
	}
	
	private native void n_onBloodOxygen (int p0);
	
	
	public void onContinueBloodOxygen (com.caltenex.ble.conn.bean.CRPBloodOxygenInfo p0)
	{
		n_onContinueBloodOxygen (p0);
	}
	
	private native void n_onContinueBloodOxygen (com.caltenex.ble.conn.bean.CRPBloodOxygenInfo p0);
	
	
	public void onContinueState (boolean p0)
	{
		n_onContinueState (p0);
	}
	
	private native void n_onContinueState (boolean p0);
	
	
	/**
	 * The raw List is passed through without any check on its element type or size, so an empty or
	 * null list reaches the native method as given.
	 */
	public void onHistoryBloodOxygen (java.util.List p0)
	{
		n_onHistoryBloodOxygen (p0);
	}
	
	private native void n_onHistoryBloodOxygen (java.util.List p0);
	
	
	public void onTimingMeasure (int p0)
	{
		n_onTimingMeasure (p0);
	}
	
	private native void n_onTimingMeasure (int p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	/**
	 * Clearing keeps the list object itself for later adds. Calling this before any add is a no-op
	 * because the list is still null.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
