/*
 * Receives the DFU address callback from the caltenex BLE library and passes the address unchanged
 * to a native method bound by the Mono runtime. Registration happens when the class loads, before
 * any callback can arrive, and reference tracking works the same way as in the base class.
 */
package pelteza;

public class HunterSunFirmwareService
	extends pelteza.BaseFirmwareService
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.callback.CRPDeviceDfuAddressCallback
{
/** @hide */
	public static final String __md_methods = "n_onAddress:(Ljava/lang/String;)V:GetOnAddress_Ljava_lang_String_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceDfuAddressCallbackInvoker, Dafit\n";
	static {
		// The method list binds n_onAddress, which takes a String and returns void, to its handler
		// on the managed invoker type.
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.HunterSunFirmwareService, SmartWatch.Droid", HunterSunFirmwareService.class, __md_methods);
	}


	public HunterSunFirmwareService ()
	{
		super ();
		if (getClass () == HunterSunFirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.HunterSunFirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onAddress (java.lang.String address)
	{
		n_onAddress (address);
	}

	private native void n_onAddress (java.lang.String address);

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
