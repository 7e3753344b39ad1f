/*
 * Java peer of a managed dialog fragment. When loaded, the class registers itself and its
 * overridden onCreateView with the Mono runtime. Constructors activate the managed object, and
 * view creation is forwarded through a native method to managed code. Objects given to
 * monodroidAddReference stay referenced until monodroidClearReferences runs.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectSedentaryFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectSedentaryFragment, SmartWatch.Droid", SelectSedentaryFragment.class, __md_methods);
	}


	public SelectSedentaryFragment ()
	{
		super ();
		// Activation runs only for this exact class; the empty signature selects the managed
		// parameterless constructor.
		if (getClass () == SelectSedentaryFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectSedentaryFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectSedentaryFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectSedentaryFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectSedentaryFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The framework takes the view returned from managed code as this fragment's root view.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created lazily and exists only after the first added reference.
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
