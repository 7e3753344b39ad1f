/*
 * Passes each broadcast that Android delivers to this receiver on to a managed receiver nested in
 * the firmware service type, handing over the context and intent unchanged.
 */
package belnotia;

public class SN01FirmwareService_ServiceBroadcastReceiver
	extends android.content.BroadcastReceiver
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(Landroid/content/Context;Landroid/content/Intent;)V:GetOnReceive_Landroid_content_Context_Landroid_content_Intent_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN01FirmwareService+ServiceBroadcastReceiver, SmartWatch.Droid", SN01FirmwareService_ServiceBroadcastReceiver.class, __md_methods);
	}


	public SN01FirmwareService_ServiceBroadcastReceiver ()
	{
		super ();
		// Only an exact instance activates the managed peer here. A subclass relies on its own
		// registration instead.
		if (getClass () == SN01FirmwareService_ServiceBroadcastReceiver.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN01FirmwareService+ServiceBroadcastReceiver, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (android.content.Context p0, android.content.Intent p1)
	{
		n_onReceive (p0, p1);
	}

	private native void n_onReceive (android.content.Context p0, android.content.Intent p1);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is built on the first reference. Clearing it later empties it but keeps the
		// same list for further adds.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
