/*
 * Implements both the file-transfer listener and the watch-face-transfer listener, and forwards
 * every event to one managed WatchProgress object. The four file-transfer entries match the EPO
 * listener's table line for line. onInstallStateChange adds the install result as a boolean. Each
 * public method only calls its native counterpart, which is registered in the static block, so all
 * logic and state are on the managed side.
 */
package obrofen;

public class WatchProgress
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPFileTransListener,
		com.caltenex.ble.conn.listener.CRPWatchFaceTransListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// The first four entries share their handlers and invoker with the EPO listener, so both
		// classes bind file-transfer events the same way; the last entry uses the watch-face
		// listener's invoker.
		__md_methods = 
			"n_onError:(I)V:GetOnFileTransError_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransCompleted:()V:GetOnTransCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressChanged:(I)V:GetOnFileTransProgressChanged_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onTransProgressStarting:()V:GetOnTransProgressStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFileTransListenerInvoker, Dafit\n" +
			"n_onInstallStateChange:(Z)V:GetOnInstallStateChange_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPWatchFaceTransListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.Models.WatchProgress, SmartWatch.Droid", WatchProgress.class, __md_methods);
	}


	public WatchProgress ()
	{
		super ();
		if (getClass () == WatchProgress.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.Models.WatchProgress, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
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


	/**
	 * The flag is forwarded unchanged, and this class keeps no copy of it, so no later call here
	 * can read an earlier result.
	 */
	public void onInstallStateChange (boolean p0)
	{
		n_onInstallStateChange (p0);
	}

	private native void n_onInstallStateChange (boolean p0);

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
