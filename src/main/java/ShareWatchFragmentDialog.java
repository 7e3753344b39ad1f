import crc64fd3a20b97f73302a.BaseDialogFragment_1;

/**
 * Dialog fragment peer that forwards view creation and onPause to managed handlers, bound through
 * the method table at class initialisation. Constructors create the managed object only for exact
 * instances, and refList keeps Java objects reachable for the managed side. onResume and the other
 * lifecycle calls stay with BaseDialogFragment_1.
 */
public class ShareWatchFragmentDialog
	extends BaseDialogFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Two entries, each ending in a newline; the final empty string adds nothing.
		__md_methods = 
			"n_onCreateView:(Landroid/view/LayoutInflater;Landroid/view/ViewGroup;Landroid/os/Bundle;)Landroid/view/View;:GetOnCreateView_Landroid_view_LayoutInflater_Landroid_view_ViewGroup_Landroid_os_Bundle_Handler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.ShareWatchFragmentDialog, SmartWatch.Droid", ShareWatchFragmentDialog.class, __md_methods);
	}


	public ShareWatchFragmentDialog ()
	{
		super ();
		if (getClass () == ShareWatchFragmentDialog.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.ShareWatchFragmentDialog, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public ShareWatchFragmentDialog (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == ShareWatchFragmentDialog.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.ShareWatchFragmentDialog, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public android.view.View onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle)
	{
		return n_onCreateView (inflater, group, bundle);
	}

	private native android.view.View n_onCreateView (android.view.LayoutInflater inflater, android.view.ViewGroup group, android.os.Bundle bundle);


	/**
	 * onPause has no Java logic here; any pausing work is done in the managed handler.
	 */
	@Override
	public void onPause ()
	{
		n_onPause ();
	}

	private native void n_onPause ();

	/**
	 * Created on demand, so a dialog that never receives references allocates no list.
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
