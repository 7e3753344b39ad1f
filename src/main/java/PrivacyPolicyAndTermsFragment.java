/**
 * Java peer of the managed SmartWatch.Droid.Fragments.Dialogs... no, of
 * SmartWatch.Droid.Fragments.PrivacyPolicyAndTermsFragment, extending BaseFragment. Only
 * onCreateView is overridden, and it builds the view through a native call bound when the static
 * block registers the class. Constructors create the managed object, and refList holds references
 * for it.
 */
public class PrivacyPolicyAndTermsFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		// The registration runs once per class load and must come before any call to
		// n_onCreateView, because that call has no body until the runtime binds it.
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PrivacyPolicyAndTermsFragment, SmartWatch.Droid", PrivacyPolicyAndTermsFragment.class, __md_methods);
	}


	public PrivacyPolicyAndTermsFragment ()
	{
		super ();
		if (getClass () == PrivacyPolicyAndTermsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PrivacyPolicyAndTermsFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PrivacyPolicyAndTermsFragment (int layoutId)
	{
		super (layoutId);
		// The type names and the argument array must stay aligned: one Int32 paired with one
		// layoutId.
		if (getClass () == PrivacyPolicyAndTermsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PrivacyPolicyAndTermsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The inflater, container and saved state reach managed code as passed, so a null
		// container or a null Bundle arrives unchanged.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// Duplicates are kept, because ArrayList adds the same object again and each add stores
		// one more reference.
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
