/**
 * Gives a dialog fragment a Java-side peer for a managed type in the Mono runtime and hands two
 * callbacks, building the view and pausing, to native methods that the managed side implements.
 * Every other lifecycle method comes from the base class. The static registration lists both
 * handlers, each constructor activates the managed peer, and the reference list keeps added Java
 * objects strongly reachable from this instance.
 */
public class InputPhoneDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		// Two entries, one per overridden callback; the trailing empty string only closes the
		// concatenation.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputPhoneDialogFragment, SmartWatch.Droid", InputPhoneDialogFragment.class, __md_methods);
	}


	public InputPhoneDialogFragment ()
	{
		super ();
		if (getClass () == InputPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputPhoneDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputPhoneDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == InputPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputPhoneDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


	/**
	 * This method does not call super.onPause(), so the base call that the fragment framework
	 * requires has to come from the managed implementation.
	 */
	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();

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
		// Clearing empties the list but keeps it allocated, and does nothing if no reference was
		// ever added.
		if (refList != null)
			refList.clear ();
	}
}
