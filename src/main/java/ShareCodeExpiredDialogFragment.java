/*
 * Dialog fragment peer with an empty method table, so every call is handled by
 * BaseDialogFragment_1. The static block registers the managed type under its Dialogs namespace
 * name, and the constructors activate the managed object.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class ShareCodeExpiredDialogFragment
	extends BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.ShareCodeExpiredDialogFragment, SmartWatch.Droid", ShareCodeExpiredDialogFragment.class, __md_methods);
	}


	public ShareCodeExpiredDialogFragment ()
	{
		super ();
		// The class check means a subclass instance is not activated as this managed type here.
		if (getClass () == ShareCodeExpiredDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.ShareCodeExpiredDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public ShareCodeExpiredDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ShareCodeExpiredDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.ShareCodeExpiredDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}

	/**
	 * Holds added references until cleared; nothing is removed one at a time.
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
