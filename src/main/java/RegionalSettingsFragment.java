/**
 * Pairs the Java class with the managed SmartWatch.Droid.Fragments.RegionalSettingsFragment,
 * extending BaseFragment, and registers an empty method list, so it adds no callbacks.
 * Construction activates the managed object, and refList stores references for it.
 */
public class RegionalSettingsFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.RegionalSettingsFragment, SmartWatch.Droid", RegionalSettingsFragment.class, __md_methods);
	}


	public RegionalSettingsFragment ()
	{
		super ();
		if (getClass () == RegionalSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegionalSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public RegionalSettingsFragment (int layoutId)
	{
		super (layoutId);
		// The int constructor forwards layoutId to BaseFragment first, and then activates the
		// managed constructor that takes one Int32.
		if (getClass () == RegionalSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegionalSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
		if (refList != null)
			refList.clear ();
	}
}
