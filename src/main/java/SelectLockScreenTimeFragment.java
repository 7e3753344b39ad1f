/*
 * Java peer for a managed dialog fragment. Loading the class registers it with the Mono runtime,
 * and each constructor creates the matching managed instance. The reference list keeps added
 * objects reachable for the runtime's garbage collection bridge.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectLockScreenTimeFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectLockScreenTimeFragment, SmartWatch.Droid", SelectLockScreenTimeFragment.class, __md_methods);
	}


	public SelectLockScreenTimeFragment ()
	{
		super ();
		// Only an exact instance of this class activates here; a subclass skips this step. The
		// empty signature string selects the managed parameterless constructor.
		if (getClass () == SelectLockScreenTimeFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectLockScreenTimeFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectLockScreenTimeFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectLockScreenTimeFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectLockScreenTimeFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily, so a peer that never receives a reference holds no list at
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
