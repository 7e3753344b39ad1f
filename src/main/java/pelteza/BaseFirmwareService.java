/*
 * Serves as the shared Java peer base for the firmware callback classes: it registers with the
 * Mono runtime when the class loads, activates its managed object in the constructor, and keeps a
 * list that holds referenced objects reachable.
 */
package pelteza;

public abstract class BaseFirmwareService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods = "";
	static {
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.BaseFirmwareService, SmartWatch.Droid", BaseFirmwareService.class, __md_methods);
	}

	private java.util.ArrayList refList;
	public BaseFirmwareService ()
	{
		super ();
		// Subclasses skip this step and activate their own managed type after super() returns.
		if (getClass () == BaseFirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.Dafit.BaseFirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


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
