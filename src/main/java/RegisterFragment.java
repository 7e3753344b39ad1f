/**
 * Java peer of the managed SmartWatch.Droid.Fragments.RegisterFragment, extending BaseFragment.
 * Three lifecycle callbacks forward to native methods registered in the static block: onCreateView
 * builds the view, and onResume and onPause follow as the fragment is shown and hidden. None of
 * the overrides calls super in Java, so each depends on the managed handler for any base
 * behaviour. refList keeps Java objects reachable for the peer.
 */
public class RegisterFragment
	extends crc6467e98acae9daef7c.BaseFragment
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Three entries, one for each native method below; each handler name ends in Handler and
		// is looked up on the managed side.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.RegisterFragment, SmartWatch.Droid", RegisterFragment.class, __md_methods);
	}


	public RegisterFragment ()
	{
		super ();
		if (getClass () == RegisterFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegisterFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public RegisterFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == RegisterFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RegisterFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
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
		// The framework checks that super.onResume is called; no Java super call happens here, so
		// only the managed handler can satisfy that check.
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
		// As with onResume, any super.onPause call has to come from the managed handler.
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
		if (refList != null)
			refList.clear ();
	}
}
