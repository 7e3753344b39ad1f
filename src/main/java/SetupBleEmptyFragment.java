/*
 * Java-side peer of a managed fragment type. The static block registers the class with the Mono
 * runtime, and each constructor asks the runtime to create the matching managed object. The
 * reference list keeps Java objects reachable for that peer. Its method table is empty, so every
 * lifecycle call falls through to BaseFragment unchanged.
 */
import crc6467e98acae9daef7c.BaseFragment;

public class SetupBleEmptyFragment
	extends BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupBleEmptyFragment, SmartWatch.Droid", SetupBleEmptyFragment.class, __md_methods);
	}


	public SetupBleEmptyFragment ()
	{
		super ();
		// Activation runs only when the object is exactly this class, so a subclass instance is
		// not activated as this managed type here.
		if (getClass () == SetupBleEmptyFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupBleEmptyFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupBleEmptyFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupBleEmptyFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupBleEmptyFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
