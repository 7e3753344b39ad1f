/*
 * Registers a fragment type with the Mono runtime and forwards onCreateView to managed code
 * through a native method named in the method table. Either constructor triggers creation of the
 * managed counterpart, but only when the instance's class is exactly this one. refList holds the
 * references that the managed object needs kept alive.
 */
import crc6467e98acae9daef7c.BaseFragment_1;

public class SetupOtherFragment
	extends BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupOtherFragment, SmartWatch.Droid", SetupOtherFragment.class, __md_methods);
	}


	public SetupOtherFragment ()
	{
		super ();
		if (getClass () == SetupOtherFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupOtherFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The int argument is boxed into the Object array for activation after the base constructor
	 * has received it.
	 */
	public SetupOtherFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupOtherFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupOtherFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);

	/**
	 * A cleared list is reused rather than replaced.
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
