/**
 * Pairs a dialog fragment with its managed type in the Mono runtime without overriding any
 * callback. The empty registration binds no native method, so all behaviour on the Java side is
 * inherited, apart from activating the peer and holding references.
 */
public class InputWeightDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type with the Mono runtime.
	static {
		__md_methods = 
			"" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputWeightDialogFragment, SmartWatch.Droid", InputWeightDialogFragment.class, __md_methods);
	}


	public InputWeightDialogFragment ()
	{
		super ();
		// Skipped for subclasses, so only an instance whose class is exactly this one activates
		// this managed type here.
		if (getClass () == InputWeightDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputWeightDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputWeightDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == InputWeightDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputWeightDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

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
		// A no-op before the first add, because the list does not exist until then.
		if (refList != null)
			refList.clear ();
	}
}
