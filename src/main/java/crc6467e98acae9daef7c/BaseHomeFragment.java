/*
 * Peer class for a managed fragment base. The static block registers it when the class loads,
 * constructors of exactly this class activate the managed type with their arguments, and the
 * runtime pins objects in a list through the two reference methods.
 */
package crc6467e98acae9daef7c;


public class BaseHomeFragment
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
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.BaseHomeFragment, SmartWatch.Droid", BaseHomeFragment.class, __md_methods);
	}


	public BaseHomeFragment ()
	{
		super ();
		if (getClass () == BaseHomeFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.BaseHomeFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public BaseHomeFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == BaseHomeFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.BaseHomeFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Null until the first add, so a clear before any add does nothing; clearing keeps the emptied
	 * list so that later adds reuse it.
	 */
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
