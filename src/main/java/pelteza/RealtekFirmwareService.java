/*
 * Relays the firmware-upgrade listener events of the caltenex BLE library, without the
 * firmware-version callback, to a managed handler through private native methods. The static block
 * registers seven native entries, one per listener method, and each public method calls its native
 * with the same arguments. The constructor activates the managed peer only for this exact class,
 * and the reference list keeps Java objects reachable for it.
 */
package pelteza;

public class RealtekFirmwareService
	extends pelteza.BaseFirmwareService
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener
{
/** @hide */
	public static final String __md_methods = "n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadComplete:()V:GetOnFirmwareDownloadCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadStarting:()V:GetOnFirmwareDownloadStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeAborted:()V:GetOnUpgradeAbortedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeCompleted:()V:GetOnUpgradeCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressChanged:(IF)V:GetOnUpgradeProgressChanged_IFHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressStarting:(Z)V:GetOnUpgradeProgressStarting_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n";
	static {
		// Runs once at class initialisation, before construction or any callback, and binds the
		// natives listed in __md_methods.
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.RealtekFirmwareService, SmartWatch.Droid", RealtekFirmwareService.class, __md_methods);
	}


	public RealtekFirmwareService ()
	{
		super ();
		if (getClass () == RealtekFirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.RealtekFirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	/**
	 * No checking or logging happens here; code and message, including a null message, reach the
	 * managed side unchanged.
	 */
	public void onError (int code, java.lang.String message)
	{
		n_onError (code, message);
	}

	private native void n_onError (int code, java.lang.String message);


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


	/**
	 * Percent and speed are forwarded without range checks, so any clamping is up to the managed
	 * handler.
	 */
	public void onUpgradeProgressChanged (int percent, float speed)
	{
		n_onUpgradeProgressChanged (percent, speed);
	}

	private native void n_onUpgradeProgressChanged (int percent, float speed);


	public void onUpgradeProgressStarting (boolean state)
	{
		n_onUpgradeProgressStarting (state);
	}

	private native void n_onUpgradeProgressStarting (boolean state);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}


	/**
	 * Leaves the emptied list in place so later adds reuse it, and does nothing if no reference
	 * was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
