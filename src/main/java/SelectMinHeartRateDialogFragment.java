/*
 * Java peer of a managed dialog fragment. The static block registers it with the Mono runtime, and
 * the constructors activate the managed counterpart only for the exact class. The two reference
 * methods keep or release objects the runtime wants held.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectMinHeartRateDialogFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The list is empty, so this class names no Java methods to redirect into managed code.
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectMinHeartRateDialogFragment, SmartWatch.Droid", SelectMinHeartRateDialogFragment.class, __md_methods);
	}


	public SelectMinHeartRateDialogFragment ()
	{
		super ();
		// When a subclass is constructed this test fails, so no managed instance of this type is
		// activated here.
		if (getClass () == SelectMinHeartRateDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMinHeartRateDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectMinHeartRateDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectMinHeartRateDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMinHeartRateDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
