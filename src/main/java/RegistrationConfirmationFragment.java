/**
 * Registers the Java class for the managed
 * SmartWatch.Droid.Fragments.RegistrationConfirmationFragment on BaseFragment with no callbacks of
 * its own. The constructors create the managed object, and refList holds references until they are
 * cleared.
 */
public class RegistrationConfirmationFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.RegistrationConfirmationFragment, SmartWatch.Droid", RegistrationConfirmationFragment.class, __md_methods);
	}


	public RegistrationConfirmationFragment ()
	{
		super ();
		// Subclasses skip this activation because getClass returns their own type, so a subclass
		// instance is never activated as this type.
		if (getClass () == RegistrationConfirmationFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegistrationConfirmationFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public RegistrationConfirmationFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == RegistrationConfirmationFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegistrationConfirmationFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
