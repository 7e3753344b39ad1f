/*
 * Java peer of a managed dialog fragment whose view creation runs in managed code. Class loading
 * registers the type and its one redirected method, the constructors activate the managed
 * counterpart, and onCreateView hands the framework's arguments across to it. Added references are
 * kept reachable until cleared.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectPeriodLenghtFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry names the native method, its JNI signature and the managed handler getter to
		// bind it to. The trailing empty string ends the list.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectPeriodLenghtFragment, SmartWatch.Droid", SelectPeriodLenghtFragment.class, __md_methods);
	}


	public SelectPeriodLenghtFragment ()
	{
		super ();
		if (getClass () == SelectPeriodLenghtFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectPeriodLenghtFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectPeriodLenghtFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectPeriodLenghtFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectPeriodLenghtFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// Passes all three arguments unchanged, so savedInstanceState stays null on a first
		// creation, as the framework supplies it.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are kept; each call adds one entry until the list is cleared.
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
