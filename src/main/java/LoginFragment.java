/**
 * Binds a fragment to a managed type in the Mono runtime and forwards two consecutive lifecycle
 * steps to managed code: creating the view and reacting once it exists. Android calls onCreateView
 * first and passes the view it returns to onViewCreated, so the managed side can build the layout
 * in the first call and wire it up in the second. The static block registers both handlers before
 * any instance exists, the constructors activate the peer, and the reference list keeps added
 * objects reachable.
 */
public class LoginFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		// Two entries, one for each forwarded callback, each pairing a native name with its JNI
		// signature and handler.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onViewCreated:(Landroid/view/View;Landroid/os/Bundle;)V:GetOnViewCreated_Landroid_view_View_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.LoginFragment, SmartWatch.Droid", LoginFragment.class, __md_methods);
	}


	public LoginFragment ()
	{
		super ();
		if (getClass () == LoginFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.LoginFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public LoginFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		// Activation runs only for an instance whose class is exactly this one, with the int
		// passed to the managed constructor taking one Int32.
		if (getClass () == LoginFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.LoginFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


	/**
	 * Runs after onCreateView has returned its view and receives that view together with the same
	 * saved state, which is null on a first creation.
	 */
	@Override
	public void onViewCreated (android.view.View view, android.os.Bundle savedInstanceState)
	{
		n_onViewCreated (view, savedInstanceState);
	}

	private native void n_onViewCreated (android.view.View view, android.os.Bundle savedInstanceState);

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
		// Clearing keeps the list allocated and does nothing if it was never created.
		if (refList != null)
			refList.clear ();
	}
}
