/*
 * Fragment peer that routes onResume and onPause to managed handlers named in the method table.
 * The static block registers that table together with the managed type name. Both constructors
 * activate the managed object only for exact instances, and refList pins Java objects that the
 * managed side refers to.
 */
import crc6467e98acae9daef7c.BaseFragment_1;

public class SetupGsmGeneralFragment
	extends BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupGsmGeneralFragment, SmartWatch.Droid", SetupGsmGeneralFragment.class, __md_methods);
	}


	/**
	 * The empty signature string selects the managed parameterless constructor, which matches the
	 * empty argument array.
	 */
	public SetupGsmGeneralFragment ()
	{
		super ();
		if (getClass () == SetupGsmGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmGeneralFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupGsmGeneralFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupGsmGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmGeneralFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();

	/**
	 * Entries accumulate until monodroidClearReferences runs; duplicates are kept because this is
	 * a plain list.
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
