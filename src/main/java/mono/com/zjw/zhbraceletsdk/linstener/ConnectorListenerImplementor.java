/*
 * Relays a bracelet connector's connect, connect-failed and disconnect events from Java to a
 * managed listener through the Mono for Android runtime, and none of these events carries
 * arguments. Registration happens once when the class loads, and the constructor activates the
 * managed peer. Each callback calls its native counterpart directly.
 */
package mono.com.zjw.zhbraceletsdk.linstener;

public class ConnectorListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.zjw.zhbraceletsdk.linstener.ConnectorListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnect:()V:GetOnConnectHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"n_onConnectFailed:()V:GetOnConnectFailedHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"n_onDisconnect:()V:GetOnDisconnectHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"";
		mono.android.Runtime.register ("Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerImplementor, zhbracelet_sdk", ConnectorListenerImplementor.class, __md_methods);
	}


	public ConnectorListenerImplementor ()
	{
		super ();
		if (getClass () == ConnectorListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerImplementor, zhbracelet_sdk", "", this, new java.lang.Object[] {  });
	}


	public void onConnect ()
	{
		n_onConnect ();
	}

	private native void n_onConnect ();


	public void onConnectFailed ()
	{
		n_onConnectFailed ();
	}

	private native void n_onConnectFailed ();


	public void onDisconnect ()
	{
		n_onDisconnect ();
	}

	private native void n_onDisconnect ();

	private java.util.ArrayList refList;
	/**
	 * Nothing is removed from the list one item at a time; it only grows until
	 * monodroidClearReferences empties it. A clear before any add does nothing, because the list
	 * is still null.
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
