/*
 * Relays the A2DP connect-state callback from Java into a managed Mono peer. The static block
 * registers this class and its single native method with the Mono runtime. The constructor then
 * asks the runtime to create the managed counterpart, and onConnectState passes each state object
 * straight to that native method. The reference list keeps Java objects reachable for the
 * runtime's collector.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPA2DPConnectStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPA2DPConnectStateListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds four fields in order: native name, JNI signature, handler
		// getter and managed invoker type. The trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onConnectState:(Lcom/caltenex/ble/conn/listener/CRPA2DPConnectStateListener$A2DPConnectState;)V:GetOnConnectState_Lcom_caltenex_ble_conn_listener_CRPA2DPConnectStateListener_A2DPConnectState_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPA2DPConnectStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPA2DPConnectStateListenerImplementor, Dafit", CRPA2DPConnectStateListenerImplementor.class, __md_methods);
	}
	
	public CRPA2DPConnectStateListenerImplementor ()
	{
		super ();
		if (getClass () == CRPA2DPConnectStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPA2DPConnectStateListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onConnectState (com.caltenex.ble.conn.listener.CRPA2DPConnectStateListener.A2DPConnectState p0)
	{
		n_onConnectState (p0);
	}
	
	private native void n_onConnectState (com.caltenex.ble.conn.listener.CRPA2DPConnectStateListener.A2DPConnectState p0);
	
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
