/*
 * Fragment peer extending BaseFragment (not BaseFragment_1) whose onCreateView is answered by
 * managed code through a native method bound in the static block. Each constructor asks the Mono
 * runtime to create the managed object when the instance is exactly this class. refList keeps
 * reachable the Java objects that the managed peer refers to.
 */
import crc6467e98acae9daef7c.BaseFragment;

public class SosPhoneEditFragment
	extends BaseFragment
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SosPhoneEditFragment, SmartWatch.Droid", SosPhoneEditFragment.class, __md_methods);
	}


	public SosPhoneEditFragment ()
	{
		super ();
		if (getClass () == SosPhoneEditFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SosPhoneEditFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * With a layout id, activation is requested with the System.Int32 signature, so the managed
	 * constructor taking an int is chosen.
	 */
	public SosPhoneEditFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SosPhoneEditFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SosPhoneEditFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		// The returned view is whatever the managed handler builds; the inflater and container are
		// not used on the Java side.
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
