/**
 * Registers the Java class for the managed SmartWatch.Droid.Fragments.PulseSettingsFragment on top
 * of BaseFragment, with no overridden methods. Its constructors activate the managed peer, and
 * refList keeps Java objects reachable for that peer.
 */
public class PulseSettingsFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PulseSettingsFragment, SmartWatch.Droid", PulseSettingsFragment.class, __md_methods);
	}


	public PulseSettingsFragment ()
	{
		super ();
		// Activate pairs this Java object with a new managed instance, with an empty type string
		// for the no-argument form.
		if (getClass () == PulseSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PulseSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PulseSettingsFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == PulseSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PulseSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
