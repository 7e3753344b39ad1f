/**
 * Gives a fragment a Java-side peer for a managed type in the Mono runtime. The static block
 * registers the managed type name with the callbacks it takes over, and each constructor activates
 * the managed peer. onCreateView, onResume and onDestroy pass their arguments straight to native
 * methods that the managed side implements. Those native methods resolve through the registration,
 * which runs when the class is initialized and so before any instance exists. A lazily created
 * list keeps Java objects reachable for as long as this instance is.
 */
public class HomeTemperatureFragment
	extends crc6467e98acae9daef7c.BaseHomeFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		// Entries end with a newline and split into three colon-separated parts: native method
		// name, JNI signature and handler name; each name and signature must match a native
		// declaration below.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onDestroy:()V:GetOnDestroyHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.HomeTemperatureFragment, SmartWatch.Droid", HomeTemperatureFragment.class, __md_methods);
	}


	public HomeTemperatureFragment ()
	{
		super ();
		// Activation runs only when the runtime class is exactly this one, so building a subclass
		// does not activate this managed type here.
		if (getClass () == HomeTemperatureFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.HomeTemperatureFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public HomeTemperatureFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == HomeTemperatureFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.HomeTemperatureFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onDestroy ()
	{
		n_onDestroy ();
	}

	private native void n_onDestroy ();

	/**
	 * Holds strong references to the objects added through monodroidAddReference, so they stay
	 * reachable while this fragment is.
	 */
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
