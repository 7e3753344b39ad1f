/*
 * Relays file-transfer events from the BLE library (start, progress, completion and error) to a
 * managed listener. Each callback is a one-line pass-through to a native method. The static block
 * binds those natives, and the constructor activates the managed object. Nothing here checks the
 * order of calls, so a progress call that comes before the start call is forwarded as it is.
 */
package branevan;

public class DafitCommandService_EpoFileTransactionListener
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPFileTransListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The handler names differ from the Java method names; for example, onError maps to a
		// FileTransError handler. The runtime finds the managed handler from these strings, not
		// from the Java names.
		__md_methods = 
			"n_onError:(I)V:GetOnFileTransError_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransCompleted:()V:GetOnTransCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressChanged:(I)V:GetOnFileTransProgressChanged_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressStarting:()V:GetOnTransProgressStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+EpoFileTransactionListener, SmartWatch.Droid", DafitCommandService_EpoFileTransactionListener.class, __md_methods);
	}


	public DafitCommandService_EpoFileTransactionListener ()
	{
		super ();
		if (getClass () == DafitCommandService_EpoFileTransactionListener.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+EpoFileTransactionListener, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The error code is forwarded unchanged; how it is read is left to the managed handler.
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


	/**
	 * The progress value is forwarded without clamping or a range check.
	 */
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
		if (refList != null)
			refList.clear ();
	}
}
