/*
 * Ties an AndroidX fragment to a managed type. Loading the class registers it with the runtime
 * once, before any instance exists. Each constructor asks the type manager to activate the managed
 * peer with the same arguments. A list keeps the objects the runtime adds reachable until it
 * clears them.
 */
package crc6467e98acae9daef7c;


public class BaseFragment
	extends androidx.fragment.app.Fragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The managed base overrides nothing the Java side calls: its subclasses register their own.
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.BaseFragment, SmartWatch.Droid", BaseFragment.class, __md_methods);
	}


	public BaseFragment ()
	{
		super ();
		// A subclass reaches this constructor through super and skips activation here, because
		// activation runs only for direct instances of this class.
		if (getClass () == BaseFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.BaseFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public BaseFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == BaseFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.BaseFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
