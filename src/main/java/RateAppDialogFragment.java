/**
 * Java peer of the managed SmartWatch.Droid.Fragments.Dialogs.RateAppDialogFragment, built on
 * BaseDialogFragment_1 from a separate package. Its one override, onCancel, sends the cancel event
 * to managed code through a native method. The static block binds that method at class load, and
 * refList keeps Java references alive for the peer.
 */
public class RateAppDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCancel:(Landroid/content/DialogInterface;)V:GetOnCancel_Landroid_content_DialogInterface_Handler\n" +
			"";
		// The managed name sits in the Dialogs namespace, so the string must match that full name
		// and assembly, or the class cannot be paired with its managed type.
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.RateAppDialogFragment, SmartWatch.Droid", RateAppDialogFragment.class, __md_methods);
	}


	public RateAppDialogFragment ()
	{
		super ();
		if (getClass () == RateAppDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.RateAppDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public RateAppDialogFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == RateAppDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.RateAppDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	@Override
	public void onCancel (android.content.DialogInterface dialog)
	{
		// The cancel handling lives entirely in managed code; the dialog interface is passed
		// through as received.
		n_onCancel (dialog);
	}

	private native void n_onCancel (android.content.DialogInterface dialog);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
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
