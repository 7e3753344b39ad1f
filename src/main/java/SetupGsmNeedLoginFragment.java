/*
 * Fragment peer whose only rerouted call is onCreateView. The fragment's view is built by managed
 * code, reached through the native method bound in the static block. Constructors create the
 * managed object for exact instances, and refList keeps reachable the Java objects that the
 * managed side refers to.
 */
import crc6467e98acae9daef7c.BaseFragment_1;

public class SetupGsmNeedLoginFragment
	extends BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The JNI signature lists the inflater, container and saved-state bundle as object
		// parameters and a View as the result, matching n_onCreateView exactly.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupGsmNeedLoginFragment, SmartWatch.Droid", SetupGsmNeedLoginFragment.class, __md_methods);
	}


	public SetupGsmNeedLoginFragment ()
	{
		super ();
		if (getClass () == SetupGsmNeedLoginFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmNeedLoginFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupGsmNeedLoginFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupGsmNeedLoginFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGsmNeedLoginFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	/**
	 * The container and bundle may be null as the framework passes them; they are forwarded
	 * unchecked.
	 */
	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);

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
