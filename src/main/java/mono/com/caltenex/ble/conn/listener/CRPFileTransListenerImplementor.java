/*
 * Bridges file-transfer callbacks (start, progress, completion, error) from the Java listener
 * interface to a managed peer. Class initialization registers four native methods with
 * mono.android.Runtime under the managed type name. The constructor activates the managed
 * instance. Each public callback then forwards its arguments, if any, unchanged to the matching n_
 * native method. The reference list keeps Java objects reachable for as long as the peer holds
 * them.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPFileTransListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPFileTransListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry is colon-separated: native method name, JNI signature,
		// handler getter, and invoker type with assembly; the trailing empty string only closes
		// the concatenation.
		__md_methods = 
			"n_onError:(I)V:GetOnFileTransError_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransCompleted:()V:GetOnTransCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressChanged:(I)V:GetOnFileTransProgressChanged_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressStarting:()V:GetOnTransProgressStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerImplementor, Dafit", CRPFileTransListenerImplementor.class, __md_methods);
	}


	public CRPFileTransListenerImplementor ()
	{
		super ();
		// The exact-class check skips activation when a subclass is being constructed.
		if (getClass () == CRPFileTransListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onError (int p0)
	{
		n_onError (p0);
	}

	private native void n_onError (int p0);


	public void onTransCompleted ()
	{
		n_onTransCompleted ();
	}

	private native void n_onTransCompleted ();


	public void onTransProgressChanged (int p0)
	{
		n_onTransProgressChanged (p0);
	}

	private native void n_onTransProgressChanged (int p0);


	public void onTransProgressStarting ()
	{
		n_onTransProgressStarting ();
	}

	private native void n_onTransProgressStarting ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing empties the list but keeps it allocated, and a later add reuses it.
		if (refList != null)
			refList.clear ();
	}
}
