/*
 * Java peer of a managed dialog fragment, tied to its managed type by Mono runtime registration
 * when the class loads. Its constructors then build the managed counterpart, and any added
 * references are held until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectMaxHeartRateDialogFragment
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
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectMaxHeartRateDialogFragment, SmartWatch.Droid", SelectMaxHeartRateDialogFragment.class, __md_methods);
	}


	public SelectMaxHeartRateDialogFragment ()
	{
		super ();
		if (getClass () == SelectMaxHeartRateDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMaxHeartRateDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectMaxHeartRateDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// Passes contentLayoutId boxed in the argument array, with the type string naming the
		// managed Int32 constructor to call. Subclass instances skip this step.
		if (getClass () == SelectMaxHeartRateDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMaxHeartRateDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
		// Clearing drops the held references but keeps the list for reuse. A null list means
		// nothing was ever added.
		if (refList != null)
			refList.clear ();
	}
}
