/**
 * Gives a dialog fragment a Java-side peer for a managed type in the Mono runtime. No callback is
 * overridden, so the empty registration list binds nothing and lifecycle behaviour is inherited.
 * The constructors activate the managed peer, and the reference list keeps objects reachable on
 * request.
 */
public class MultiSelectDayOfWeekDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type with the Mono runtime.
	static {
		// An empty list: this type registers its managed name but no native methods.
		__md_methods = 
			"" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.MultiSelectDayOfWeekDialogFragment, SmartWatch.Droid", MultiSelectDayOfWeekDialogFragment.class, __md_methods);
	}


	public MultiSelectDayOfWeekDialogFragment ()
	{
		super ();
		// Checking the exact class means a subclass's construction does not activate this managed
		// type here.
		if (getClass () == MultiSelectDayOfWeekDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.MultiSelectDayOfWeekDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public MultiSelectDayOfWeekDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == MultiSelectDayOfWeekDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.MultiSelectDayOfWeekDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
		// Empties the held references but keeps the list, so a later add reuses it.
		if (refList != null)
			refList.clear ();
	}
}
