/**
 * Connects a dialog fragment to a managed type in the Mono runtime. The view-building and pause
 * callbacks go to native methods bound through the static registration, and the base class handles
 * the rest. The constructors activate the managed peer when the instance is exactly this class.
 * The reference list grows on demand and is emptied on request, which keeps the added objects
 * reachable from this fragment until then.
 */
public class InputSelfPhoneDialogFragment
	extends crc64fd3a20b97f73302a.BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.Dialogs.InputSelfPhoneDialogFragment, SmartWatch.Droid", InputSelfPhoneDialogFragment.class, __md_methods);
	}


	public InputSelfPhoneDialogFragment ()
	{
		super ();
		// Checking the exact class keeps a subclass's construction from activating this managed
		// type.
		if (getClass () == InputSelfPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputSelfPhoneDialogFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public InputSelfPhoneDialogFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == InputSelfPhoneDialogFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.Dialogs.InputSelfPhoneDialogFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	/**
	 * The inflater, container and saved state go through unchanged; the container can be null and
	 * the saved state is null on a first creation, so the managed side must handle both.
	 */
	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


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
		// Lazy creation means a null list stands for no references added yet.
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
