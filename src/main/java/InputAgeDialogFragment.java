/**
 * Gives a dialog fragment a Java-side peer for a managed type in the Mono runtime without taking
 * over any callback. Registration passes an empty method list, so every lifecycle method is
 * inherited unchanged, and the constructors only activate the managed peer.
 */
public class InputAgeDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type with the Mono runtime.
	static {
		// With an empty list, no native method is bound for this type.
		__md_methods = 
			"" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputAgeDialogFragment, SmartWatch.Droid", InputAgeDialogFragment.class, __md_methods);
	}


	public InputAgeDialogFragment ()
	{
		super ();
		if (getClass () == InputAgeDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputAgeDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputAgeDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == InputAgeDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputAgeDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Created on the first add and kept after clearing, so a later add reuses the same list;
	 * duplicates are kept.
	 */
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
