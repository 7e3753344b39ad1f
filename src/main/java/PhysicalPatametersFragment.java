/**
 * Pairs a Java fragment class with the managed type
 * SmartWatch.Droid.Fragments.PhysicalPatametersFragment. The static block registers the class with
 * the Mono runtime using an empty method list, so no callbacks are sent to managed code. Each
 * constructor asks TypeManager to create the matching managed object, and refList keeps Java
 * objects reachable until monodroidClearReferences runs.
 */
public class PhysicalPatametersFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PhysicalPatametersFragment, SmartWatch.Droid", PhysicalPatametersFragment.class, __md_methods);
	}


	public PhysicalPatametersFragment ()
	{
		super ();
		// The exact-class test is false while a subclass is being built, so a subclass instance is
		// never activated as this managed type.
		if (getClass () == PhysicalPatametersFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysicalPatametersFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PhysicalPatametersFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == PhysicalPatametersFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysicalPatametersFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
