/*
 * Java peer of a managed dialog fragment that builds its view in managed code. The static block
 * registers the type along with n_onCreateView, so the native method resolves to a managed
 * handler. Constructors activate the managed instance only for the exact class, and the reference
 * list holds objects the runtime asks to keep alive.
 */
import crc64fd3a20b97f73302a.BaseDialogFragment_1;

public class SelectPulseIntervalDialogFragment
	extends
		BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The JNI signature in this entry must match the n_onCreateView declaration below for the
		// runtime to bind it.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.SelectPulseIntervalDialogFragment, SmartWatch.Droid", SelectPulseIntervalDialogFragment.class, __md_methods);
	}


	public SelectPulseIntervalDialogFragment ()
	{
		super ();
		// A subclass instance skips activation here.
		if (getClass () == SelectPulseIntervalDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectPulseIntervalDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public SelectPulseIntervalDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SelectPulseIntervalDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.SelectPulseIntervalDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	/**
	 * This method has no Java body; the call is served by the managed handler registered in the
	 * static block.
	 */
	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so clearing before any add finds null and does
		// nothing.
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
