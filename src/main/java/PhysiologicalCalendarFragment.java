/**
 * Java side of the managed SmartWatch.Droid.Fragments.PhysiologicalCalendarFragment, built on
 * BaseFragment_1. Four callbacks do no Java work: getUserVisibleHint, setUserVisibleHint,
 * onCreateView and onResume. Each one forwards straight to a native method that the Mono runtime
 * binds to a managed handler. The static block registers those bindings when the class loads, so
 * they exist before any fragment instance can receive a callback.
 */
public class PhysiologicalCalendarFragment
	extends crc6467e98acae9daef7c.BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry has the form name:JNI signature:handler getter and ends with a newline, and
		// the trailing empty string only closes the concatenation. Every native method declared
		// below needs an entry here, or calling it fails with UnsatisfiedLinkError.
		__md_methods = 
			"n_getUserVisibleHint:()Z:GetGetUserVisibleHintHandler\n" +
			"n_setUserVisibleHint:(Z)V:GetSetUserVisibleHint_ZHandler\n" +
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onResume:()V:GetOnResumeHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.PhysiologicalCalendarFragment, SmartWatch.Droid", PhysiologicalCalendarFragment.class, __md_methods);
	}


	public PhysiologicalCalendarFragment ()
	{
		super ();
		if (getClass () == PhysiologicalCalendarFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalCalendarFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public PhysiologicalCalendarFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == PhysiologicalCalendarFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.PhysiologicalCalendarFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	@Override
	public boolean getUserVisibleHint ()
	{
		// No Java field stores the hint; both the getter and the setter go straight to the native
		// side.
		return n_getUserVisibleHint ();
	}

	private native boolean n_getUserVisibleHint ();


	@Override
	public void setUserVisibleHint (boolean isVisibleToUser)
	{
		n_setUserVisibleHint (isVisibleToUser);
	}

	private native void n_setUserVisibleHint (boolean isVisibleToUser);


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

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives a reference
		// allocates nothing.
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
