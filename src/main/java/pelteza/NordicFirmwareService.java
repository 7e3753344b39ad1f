/*
 * Relays firmware-upgrade events and the device firmware version report from the caltenex BLE
 * library to a managed handler object. Each public callback passes its arguments unchanged to a
 * matching private native method. The static block registers those natives with the Mono runtime
 * using the __md_methods list, which holds one newline-terminated entry per method giving its
 * name, JNI signature, handler getter and invoker type. The constructor activates the managed
 * peer, and the reference list keeps Java objects alive while it holds them.
 */
package pelteza;

public class NordicFirmwareService
	extends pelteza.BaseFirmwareService
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPBleFirmwareUpgradeListener,
		com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback
{
/** @hide */
	public static final String __md_methods = "n_onError:(ILjava/lang/String;)V:GetOnError_ILjava_lang_String_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadComplete:()V:GetOnFirmwareDownloadCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onFirmwareDownloadStarting:()V:GetOnFirmwareDownloadStartingHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeAborted:()V:GetOnUpgradeAbortedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeCompleted:()V:GetOnUpgradeCompletedHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressChanged:(IF)V:GetOnUpgradeProgressChanged_IFHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onUpgradeProgressStarting:(Z)V:GetOnUpgradeProgressStarting_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBleFirmwareUpgradeListenerInvoker, Dafit\n" +
			"n_onDeviceFirmwareVersion:(Ljava/lang/String;)V:GetOnDeviceFirmwareVersion_Ljava_lang_String_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceFirmwareVersionCallbackInvoker, Dafit\n";
	static {
		// Class initialisation runs this before any instance exists, so the natives are bound
		// before a listener callback can reach them.
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.NordicFirmwareService, SmartWatch.Droid", NordicFirmwareService.class, __md_methods);
	}


	public NordicFirmwareService ()
	{
		super ();
		// Trace: new NordicFirmwareService() first runs the base constructor, where getClass() is
		// NordicFirmwareService, so activation is skipped there; this check then activates the
		// object once.
		if (getClass () == NordicFirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.NordicFirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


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
	 * Matches the (IF)V entry in __md_methods, an int and a float returning void; both parameter
	 * types must stay in step with that registered signature.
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


	public void onDeviceFirmwareVersion (java.lang.String version)
	{
		n_onDeviceFirmwareVersion (version);
	}

	private native void n_onDeviceFirmwareVersion (java.lang.String version);

	/**
	 * Created on the first add and only cleared afterwards; it is never reset to null.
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
