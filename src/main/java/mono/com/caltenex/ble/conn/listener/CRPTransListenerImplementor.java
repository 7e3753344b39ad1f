/*
 * Passes transfer progress, completion and error callbacks from Java to managed handlers through
 * native methods registered at class load. Calls with no arguments use ()V signatures, and the int
 * callbacks use (I)V. Construction activates the managed peer, and the reference list retains
 * objects until the runtime clears it.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPTransListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPTransListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// onError is bound through the handler getter named in its entry,
		// GetOnTransError_IHandler, so that string must stay in step with the managed invoker.
		__md_methods = 
			"n_onError:(I)V:GetOnTransError_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerInvoker, Dafit\n" +
			"n_onTransCompleted:()V:GetOnTransCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerInvoker, Dafit\n" +
			"n_onTransProgressChanged:(I)V:GetOnTransProgressChanged_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerInvoker, Dafit\n" +
			"n_onTransProgressStarting:()V:GetOnTransProgressStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerImplementor, Dafit", CRPTransListenerImplementor.class, __md_methods);
	}


	public CRPTransListenerImplementor ()
	{
		super ();
		if (this.getClass () == CRPTransListenerImplementor.class) {
			// Skipped for subclasses, so each object is activated only for its own exact class.
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPTransListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The int error code is passed through without any check of its range.
	 */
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

	/**
	 * Null until the first added reference, so clearing before any add does nothing.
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
