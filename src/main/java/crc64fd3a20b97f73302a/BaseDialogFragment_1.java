/*
 * Peer of a generic managed dialog fragment base built on AndroidX DialogFragment. Loading the
 * class registers it with the runtime, and each constructor activates the managed type for direct
 * instances only, passing the layout id when one is given. A lazily created list holds the
 * references the runtime adds until they are cleared.
 */
package crc64fd3a20b97f73302a;


public class BaseDialogFragment_1
	extends androidx.fragment.app.DialogFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The managed base overrides nothing the Java side calls: its subclasses register their own.
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.BaseDialogFragment`1, SmartWatch.Droid", BaseDialogFragment_1.class, __md_methods);
	}


	public BaseDialogFragment_1 ()
	{
		super ();
		if (getClass () == BaseDialogFragment_1.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.BaseDialogFragment`1, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public BaseDialogFragment_1 (int contentLayoutId)
	{
		super (contentLayoutId);
		// Activation carries the layout id, boxed, as its one argument, and the Int32 signature
		// describes it.
		if (getClass () == BaseDialogFragment_1.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.BaseDialogFragment`1, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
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
