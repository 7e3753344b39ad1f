/**
 * Links a dialog fragment to a managed type in the Mono runtime. Its two overridden callbacks,
 * creating the view and pausing, run as native calls into the managed side, and the static block
 * registers both before any instance exists. Each constructor calls the base constructor first and
 * then activates the managed peer. Objects passed to monodroidAddReference stay strongly reachable
 * through the list until it is cleared.
 */
public class InputSosPhoneDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		// The method name and JNI signature in each entry must match a native declaration below
		// for that callback to reach managed code.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputSosPhoneDialogFragment, SmartWatch.Droid", InputSosPhoneDialogFragment.class, __md_methods);
	}


	public InputSosPhoneDialogFragment ()
	{
		super ();
		if (getClass () == InputSosPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputSosPhoneDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputSosPhoneDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// The int argument is passed to the managed constructor whose single parameter is named
		// here as an Int32.
		if (getClass () == InputSosPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputSosPhoneDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


	/**
	 * No call to super.onPause() happens on this side, so the managed implementation must make it.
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
		// Clearing drops the held references without discarding the list.
		if (refList != null)
			refList.clear ();
	}
}
