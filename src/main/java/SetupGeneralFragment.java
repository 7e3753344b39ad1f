/*
 * Fragment peer that hands four calls to managed code: view creation, resume, and both the getter
 * and the setter of the user-visible hint. The static block binds each private native method to a
 * managed handler through the method table. Constructors create the managed object, and refList
 * keeps referenced Java objects alive.
 */
import crc6467e98acae9daef7c.BaseFragment_1;

public class SetupGeneralFragment
	extends BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// The hint entries use Z for boolean: ()Z returns one, and (Z)V takes one and returns
		// nothing.
		__md_methods = 
			"n_getUserVisibleHint:()Z:GetGetUserVisibleHintHandler\n" +
			"n_setUserVisibleHint:(Z)V:GetSetUserVisibleHint_ZHandler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupGeneralFragment, SmartWatch.Droid", SetupGeneralFragment.class, __md_methods);
	}


	public SetupGeneralFragment ()
	{
		super ();
		if (getClass () == SetupGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGeneralFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupGeneralFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupGeneralFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	/**
	 * The Java base implementation of the hint accessors is not called here, so any call to it
	 * must come from the managed handler.
	 */
	@Override
	public boolean getUserVisibleHint ()
	{
		return n_getUserVisibleHint ();
	}

	private native boolean n_getUserVisibleHint ();


	@Override
	public void setUserVisibleHint (boolean isVisibleToUser)
	{
		n_setUserVisibleHint (isVisibleToUser);
	}

	private native void n_setUserVisibleHint (boolean isVisibleToUser);


	/**
	 * The returned view is the managed handler's result, passed straight back to the caller
	 * without inspection.
	 */
	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();

	/**
	 * Created lazily on the first added reference; clearing empties it but keeps the list object.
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
