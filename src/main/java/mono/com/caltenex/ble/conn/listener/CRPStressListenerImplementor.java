/*
 * Bridges a Java stress listener into managed code. Each public callback passes its argument
 * unchanged to a private native method, and the runtime binds that method to a managed handler
 * using the table registered in the static block. The constructor creates the matching managed
 * peer, and the reference list keeps Java objects alive for the managed side until they are
 * cleared.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPStressListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPStressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry holds the native method name, its JNI signature, the
		// handler getter and the invoker type. The signature must match the native declaration
		// below, for example (I)V for onStressChange taking one int.
		__md_methods = 
			"n_onHistoryStressChange:(Ljava/util/List;)V:GetOnHistoryStressChange_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerInvoker, Dafit\n" +
			"n_onStressChange:(I)V:GetOnStressChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerInvoker, Dafit\n" +
			"n_onSupportStress:(Z)V:GetOnSupportStress_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerInvoker, Dafit\n" +
			"n_onTimingStressChange:(Lcom/caltenex/ble/conn/bean/CRPTimingStressInfo;)V:GetOnTimingStressChange_Lcom_caltenex_ble_conn_bean_CRPTimingStressInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerInvoker, Dafit\n" +
			"n_onTimingStressStateChange:(Z)V:GetOnTimingStressStateChange_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerInvoker, Dafit\n" +
			"";
		// Runs once when the class loads, so the native methods are bound before any instance can
		// receive a callback.
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerImplementor, Dafit", CRPStressListenerImplementor.class, __md_methods);
	}


	public CRPStressListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class activates a managed peer here. Subclasses skip this
		// step.
		if (this.getClass () == CRPStressListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPStressListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
		}
	}


	public void onHistoryStressChange (java.util.List p0)
	{
		n_onHistoryStressChange (p0);
	}

	private native void n_onHistoryStressChange (java.util.List p0);


	public void onStressChange (int p0)
	{
		n_onStressChange (p0);
	}

	private native void n_onStressChange (int p0);


	public void onSupportStress (boolean p0)
	{
		n_onSupportStress (p0);
	}

	private native void n_onSupportStress (boolean p0);


	public void onTimingStressChange (com.caltenex.ble.conn.bean.CRPTimingStressInfo p0)
	{
		n_onTimingStressChange (p0);
	}

	private native void n_onTimingStressChange (com.caltenex.ble.conn.bean.CRPTimingStressInfo p0);


	public void onTimingStressStateChange (boolean p0)
	{
		n_onTimingStressStateChange (p0);
	}

	private native void n_onTimingStressStateChange (boolean p0);

	/**
	 * Created only when the first reference is added and stays null until then, which is why
	 * clearing checks for null first.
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
