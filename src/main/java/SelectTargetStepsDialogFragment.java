/*
 * Java peer of a managed dialog fragment whose content view is produced in managed code.
 * Registration at class load lists n_onCreateView with its handler. onCreateView forwards straight
 * to that native method, and the constructors activate the managed counterpart only for the exact
 * class. Added references stay held until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectTargetStepsDialogFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The entry pairs the native method and its JNI signature with the managed handler getter.
		// The empty string after it closes the list.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectTargetStepsDialogFragment, SmartWatch.Droid", SelectTargetStepsDialogFragment.class, __md_methods);
	}


	public SelectTargetStepsDialogFragment ()
	{
		super ();
		if (getClass () == SelectTargetStepsDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTargetStepsDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectTargetStepsDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectTargetStepsDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectTargetStepsDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// All arguments pass through unchanged, and the managed result is returned as the
		// fragment's view.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created on first use and afterwards only grows or is cleared.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
