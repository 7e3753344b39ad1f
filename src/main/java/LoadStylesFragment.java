/**
 * Gives a plain fragment a Java-side peer for a managed type in the Mono runtime, with view
 * creation as its only overridden callback. The static block registers that single handler, so
 * onCreateView runs in managed code, and every other lifecycle step comes from the base class.
 * Each constructor activates the managed peer, and a lazily created list holds references that
 * must outlive local use.
 */
public class LoadStylesFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	// Register the managed type and its overridden methods with the Mono runtime.
	static {
		// A single entry, so onCreateView is the only callback bound to managed code.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.LoadStylesFragment, SmartWatch.Droid", LoadStylesFragment.class, __md_methods);
	}


	public LoadStylesFragment ()
	{
		super ();
		if (getClass () == LoadStylesFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.LoadStylesFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public LoadStylesFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == LoadStylesFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.LoadStylesFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// The view the managed side returns becomes the fragment's view, so whatever it builds is
		// what the fragment shows.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The first added object causes the list to be allocated; later adds reuse it.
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
