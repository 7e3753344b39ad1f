/*
 * Java peer of a managed dialog fragment. The class registers itself with the Mono runtime when
 * loaded, each constructor activates the managed counterpart for the exact class, and a lazily
 * created list holds references for the runtime.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectTemperatureUnitDialogFragment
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
		// Runs once when the class is initialized, so it precedes every constructor call below.
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectTemperatureUnitDialogFragment, SmartWatch.Droid", SelectTemperatureUnitDialogFragment.class, __md_methods);
	}


	public SelectTemperatureUnitDialogFragment ()
	{
		super ();
		if (getClass () == SelectTemperatureUnitDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTemperatureUnitDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectTemperatureUnitDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectTemperatureUnitDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTemperatureUnitDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
		// If no reference was ever added, the list is still null and this call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
