/*
 * Carries a firmware-upgrade listener's seven callbacks across to the managed peer. These are
 * error, download start and completion, upgrade start, progress, abort and completion. The static
 * block records each native method with its JNI signature and registers the class. The constructor
 * activates the managed counterpart, and each public method forwards its arguments unchanged to
 * the native method of the same name. The order in which these callbacks fire is decided by the
 * caller; this class adds no checks.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPBleFirmwareUpgradeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		 com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener
{
	public static final String __md_methods;
	static {
		// Two signatures show the descriptor form. "(ILjava/lang/String;)V" means an int and a
		// String, as in onError. "(IF)V" means an int and a float, as in onUpgradeProgressChanged.
		__md_methods = 
			"n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadComplete:()V:GetOnFirmwareDownloadCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadStarting:()V:GetOnFirmwareDownloadStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeAborted:()V:GetOnUpgradeAbortedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeCompleted:()V:GetOnUpgradeCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressChanged:(IF)V:GetOnUpgradeProgressChanged_IFHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressStarting:(Z)V:GetOnUpgradeProgressStarting_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerImplementor, Dafit", CRPBleFirmwareUpgradeListenerImplementor.class, __md_methods);
	}
	
	public CRPBleFirmwareUpgradeListenerImplementor ()
	{
		super ();
		// Activation with an empty constructor signature and an empty argument array matches this
		// no-argument constructor. A subclass instance does not reach this call.
		if (getClass () == CRPBleFirmwareUpgradeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}
	
	
	public void onError (int p0, java.lang.String p1)
	{
		n_onError (p0, p1);
	}
	
	private native void n_onError (int p0, java.lang.String p1);
	
	
	public void onFirmwareDownloadComplete ()
	{
		n_onFirmwareDownloadComplete ();
	}
	
	private native void n_onFirmwareDownloadComplete ();
	
	
	public void onFirmwareDownloadStarting ()
	{
		n_onFirmwareDownloadStarting ();
	}
	
	private native void n_onFirmwareDownloadStarting ();
	
	
	public void onUpgradeAborted ()
	{
		n_onUpgradeAborted ();
	}
	
	private native void n_onUpgradeAborted ();
	
	
	public void onUpgradeCompleted ()
	{
		n_onUpgradeCompleted ();
	}
	
	private native void n_onUpgradeCompleted ();
	
	
	public void onUpgradeProgressChanged (int p0, float p1)
	{
		n_onUpgradeProgressChanged (p0, p1);
	}
	
	private native void n_onUpgradeProgressChanged (int p0, float p1);
	
	
	public void onUpgradeProgressStarting (boolean p0)
	{
		n_onUpgradeProgressStarting (p0);
	}
	
	private native void n_onUpgradeProgressStarting (boolean p0);
	
	private java.util.ArrayList refList;
	/**
	 * Each add appends, so adding the same object twice keeps two entries until
	 * monodroidClearReferences empties the list.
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
