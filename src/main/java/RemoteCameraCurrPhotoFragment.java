/**
 * Java peer of the managed SmartWatch.Droid.Fragments.RemoteCameraCurrPhotoFragment, built on
 * BaseFragment_1. onCreateView is its only override, and it forwards to a native method bound by
 * the static block, so the view comes from managed code. Constructors activate the managed object,
 * and refList keeps Java references for it until monodroidClearReferences empties the list.
 */
public class RemoteCameraCurrPhotoFragment
	extends crc6467e98acae9daef7c.BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// The newline-separated entry supplies the JNI signature that the runtime uses to bind
		// n_onCreateView.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.RemoteCameraCurrPhotoFragment, SmartWatch.Droid", RemoteCameraCurrPhotoFragment.class, __md_methods);
	}


	public RemoteCameraCurrPhotoFragment ()
	{
		super ();
		if (getClass () == RemoteCameraCurrPhotoFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RemoteCameraCurrPhotoFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public RemoteCameraCurrPhotoFragment (int layoutId)
	{
		super (layoutId);
		if (getClass () == RemoteCameraCurrPhotoFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.RemoteCameraCurrPhotoFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { layoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState)
	{
		// No Java-side inflation happens here; the managed handler decides the returned View.
		return n_onCreateView (inflater, container, savedInstanceState);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState);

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
		// Clearing empties the list but keeps it for later adds, and before the first add there is
		// no list, so the call does nothing.
		if (refList != null)
			refList.clear ();
	}
}
