/**
 * Java peer of the managed SmartWatch.Droid.Fragments.PhysiologicalSettingsFragment, built on
 * BaseFragment_1. onCreateView is its only override, and it hands view creation to managed code
 * through a native method registered in the static block. Both constructors activate the managed
 * object only when the exact class is being built. refList keeps Java objects alive for the peer
 * until they are cleared.
 */
public class PhysiologicalSettingsFragment
	extends crc6467e98acae9daef7c.BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The single entry binds n_onCreateView by its JNI signature, which takes a
		// LayoutInflater, a ViewGroup and a Bundle and returns a View.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PhysiologicalSettingsFragment, SmartWatch.Droid", PhysiologicalSettingsFragment.class, __md_methods);
	}


	public PhysiologicalSettingsFragment ()
	{
		super ();
		// An empty type string selects the managed parameterless constructor, and the argument
		// array is empty to match.
		if (getClass () == PhysiologicalSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalSettingsFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PhysiologicalSettingsFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == PhysiologicalSettingsFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalSettingsFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The View comes entirely from managed code; whatever it returns, null included, is passed
		// back to the fragment machinery unchanged.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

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
