/*
 * Peer class with an empty method table. The static block registers it with the Mono runtime, and
 * the constructors activate the managed object when the instance is exactly this class. refList
 * keeps added Java objects reachable. No lifecycle method is overridden, so BaseFragment behaviour
 * applies as is.
 */
import crc6467e98acae9daef7c.BaseFragment;

public class SetupGsmDevicesFragment
	extends BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupGsmDevicesFragment, SmartWatch.Droid", SetupGsmDevicesFragment.class, __md_methods);
	}


	public SetupGsmDevicesFragment ()
	{
		super ();
		if (getClass () == SetupGsmDevicesFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmDevicesFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupGsmDevicesFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupGsmDevicesFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmDevicesFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Null until the first monodroidAddReference call, which lets monodroidClearReferences skip
	 * work on a peer that never held references.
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
