/**
 * Pairs a dialog fragment with its managed type in the Mono runtime. No callbacks are overridden,
 * so the empty registration list binds nothing, and the class's own work is to activate the peer
 * and hold references the runtime asks it to keep.
 */
public class InputHeightDialogFragment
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
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputHeightDialogFragment, SmartWatch.Droid", InputHeightDialogFragment.class, __md_methods);
	}


	public InputHeightDialogFragment ()
	{
		super ();
		if (getClass () == InputHeightDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputHeightDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputHeightDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The second argument names the managed parameter type, so the managed constructor that
		// takes one Int32 receives contentLayoutId.
		if (getClass () == InputHeightDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputHeightDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a fragment that never gets a reference carries no list at
		// all.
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
