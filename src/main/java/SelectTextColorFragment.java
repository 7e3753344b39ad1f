/*
 * Java peer of a managed dialog fragment that creates its view in managed code. The static block
 * registers the type and the n_onCreateView binding, the constructors activate a managed instance
 * only when this exact class is built, and onCreateView relays the framework call to the native
 * method. References are held until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectTextColorFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature here has to match the native declaration of n_onCreateView for the
		// handler to be bound.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectTextColorFragment, SmartWatch.Droid", SelectTextColorFragment.class, __md_methods);
	}


	public SelectTextColorFragment ()
	{
		super ();
		if (getClass () == SelectTextColorFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTextColorFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectTextColorFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// A subclass instance skips this step. The Int32 type string picks the managed constructor
		// that takes the layout id.
		if (getClass () == SelectTextColorFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTextColorFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The view returned by managed code becomes this fragment's root view.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each call adds one strong reference, duplicates included, until monodroidClearReferences
		// empties the list.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
