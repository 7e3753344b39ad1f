/*
 * Registers a managed fragment type with the Mono runtime and creates its managed counterpart from
 * either constructor. The empty method table forwards no calls, which leaves every behaviour to
 * BaseFragment.
 */
import crc6467e98acae9daef7c.BaseFragment;

public class SetupGsmEmptyFragment
	extends BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupGsmEmptyFragment, SmartWatch.Droid", SetupGsmEmptyFragment.class, __md_methods);
	}


	public SetupGsmEmptyFragment ()
	{
		super ();
		if (getClass () == SetupGsmEmptyFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmEmptyFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The layout id goes to the base constructor and also, as a System.Int32 argument, to the
	 * managed constructor that this signature string selects.
	 */
	public SetupGsmEmptyFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupGsmEmptyFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmEmptyFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
