/*
 * Java peer of a managed dialog fragment. The class registers with the Mono runtime, its
 * constructors activate the managed instance, and the reference list keeps runtime-supplied
 * objects reachable until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectStepLengthFragment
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
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectStepLengthFragment, SmartWatch.Droid", SelectStepLengthFragment.class, __md_methods);
	}


	public SelectStepLengthFragment ()
	{
		super ();
		if (getClass () == SelectStepLengthFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectStepLengthFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectStepLengthFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// Forwards contentLayoutId after the base constructor has received it too, so both sides
		// see the same layout id.
		if (getClass () == SelectStepLengthFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectStepLengthFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept; the list grows by one per call until cleared.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
