/*
 * Relays five ECG callbacks from Java into native methods backed by the managed peer: cancel,
 * sample array, failure, measurement complete and a dated transfer completion. The static block
 * lists all five for registration. Every public method passes its arguments through untouched, so
 * each call, in whatever order or number the caller makes it, reaches the managed code as is.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBleECGChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBleECGChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCancel:()V:GetOnCancelHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerInvoker, Dafit\n" +
			"n_onECGChange:([I)V:GetOnECGChange_arrayIHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerInvoker, Dafit\n" +
			"n_onFail:()V:GetOnFailHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerInvoker, Dafit\n" +
			"n_onMeasureComplete:()V:GetOnMeasureCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerInvoker, Dafit\n" +
			"n_onTransCpmplete:(Ljava/util/Date;)V:GetOnTransCpmplete_Ljava_util_Date_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerInvoker, Dafit\n" +
			"";
		// Registration runs once, when the class is first initialized, so the natives are bound
		// before any constructor or callback can run.
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerImplementor, Dafit", CRPBleECGChangeListenerImplementor.class, __md_methods);
	}
	
	public CRPBleECGChangeListenerImplementor ()
	{
		super ();
		if (getClass () == CRPBleECGChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBleECGChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onCancel ()
	{
		n_onCancel ();
	}
	
	private native void n_onCancel ();
	
	
	public void onECGChange (int[] p0)
	{
		n_onECGChange (p0);
	}
	
	private native void n_onECGChange (int[] p0);
	
	
	public void onFail ()
	{
		n_onFail ();
	}
	
	private native void n_onFail ();
	
	
	public void onMeasureComplete ()
	{
		n_onMeasureComplete ();
	}
	
	private native void n_onMeasureComplete ();
	
	
	public void onTransCpmplete (java.util.Date p0)
	{
		n_onTransCpmplete (p0);
	}
	
	private native void n_onTransCpmplete (java.util.Date p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is only created on first use. A listener that never receives a reference holds
		// no list, and monodroidClearReferences then does nothing.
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
