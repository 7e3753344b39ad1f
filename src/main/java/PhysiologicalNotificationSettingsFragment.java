/**
 * Registers the Java class for the managed
 * SmartWatch.Droid.Fragments.PhysiologicalNotificationSettingsFragment, extending BaseFragment_1,
 * with no overridden callbacks. Construction activates the managed object, and refList holds Java
 * references on its behalf.
 */
public class PhysiologicalNotificationSettingsFragment
	extends crc6467e98acae9daef7c.BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The list is empty, so every lifecycle call runs the inherited BaseFragment_1 code
		// unchanged.
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PhysiologicalNotificationSettingsFragment, SmartWatch.Droid", PhysiologicalNotificationSettingsFragment.class, __md_methods);
	}


	public PhysiologicalNotificationSettingsFragment ()
	{
		super ();
		if (getClass () == PhysiologicalNotificationSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalNotificationSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PhysiologicalNotificationSettingsFragment (int layoutId)
	{
		super (layoutId);
		// The type list "System.Int32, mscorlib" selects the managed constructor taking one int,
		// and layoutId is autoboxed into the argument array.
		if (getClass () == PhysiologicalNotificationSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalNotificationSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
