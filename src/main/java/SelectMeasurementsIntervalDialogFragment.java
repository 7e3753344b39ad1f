/*
 * Java peer of a managed dialog fragment. Registration binds the class to its managed type, and
 * each constructor activates a managed instance with matching arguments. References handed over by
 * the runtime are kept in a lazily built list until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectMeasurementsIntervalDialogFragment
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
		// Runs once at class initialization, which binds this Java class to the named managed type
		// before any instance is built.
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectMeasurementsIntervalDialogFragment, SmartWatch.Droid", SelectMeasurementsIntervalDialogFragment.class, __md_methods);
	}


	public SelectMeasurementsIntervalDialogFragment ()
	{
		super ();
		if (getClass () == SelectMeasurementsIntervalDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMeasurementsIntervalDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectMeasurementsIntervalDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectMeasurementsIntervalDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectMeasurementsIntervalDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Strong references kept for the runtime so the objects stay reachable from this peer. The
	 * field stays null until monodroidAddReference is first called.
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
