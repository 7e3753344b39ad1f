/*
 * Forwards each integer send-state change from the Java listener to a registered native method on
 * the managed side, unchanged. Registration happens in the static block and activation in the
 * constructor.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBleSendStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBleSendStateListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onSendStateChange:(I)V:GetOnSendStateChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleSendStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBleSendStateListenerImplementor, Dafit", CRPBleSendStateListenerImplementor.class, __md_methods);
	}
	
	public CRPBleSendStateListenerImplementor ()
	{
		super ();
		if (getClass () == CRPBleSendStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBleSendStateListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onSendStateChange (int p0)
	{
		n_onSendStateChange (p0);
	}
	
	private native void n_onSendStateChange (int p0);
	
	private java.util.ArrayList refList;
	/**
	 * The list holds strong Java references on the peer's behalf. Entries stay until
	 * monodroidClearReferences is called.
	 */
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
