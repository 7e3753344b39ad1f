/*
 * Fragment peer whose onResume and onPause go to managed code through private native methods. The
 * static block binds those methods through the method table it registers. Constructors create the
 * managed counterpart only for exact instances of this class. refList holds Java objects that must
 * stay reachable while the managed side uses them.
 */
import crc6467e98acae9daef7c.BaseFragment_1;

public class SetupBleGeneralFragment
	extends BaseFragment_1
	implements
		mono.android.IGCUserPeer
{
	public static final String __md_methods;
	static {
		// Each table entry has the form name:JNI signature:handler getter and ends in a newline;
		// ()V means no arguments and a void result.
		__md_methods = 
			"n_onResume:()V:GetOnResumeHandler\n" +
			"n_onPause:()V:GetOnPauseHandler\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Fragments.SetupBleGeneralFragment, SmartWatch.Droid", SetupBleGeneralFragment.class, __md_methods);
	}


	public SetupBleGeneralFragment ()
	{
		super ();
		if (getClass () == SetupBleGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupBleGeneralFragment, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}

	public SetupBleGeneralFragment (int contentLayoutId)
	{
		super (contentLayoutId);
		if (getClass () == SetupBleGeneralFragment.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Fragments.SetupBleGeneralFragment, SmartWatch.Droid", "System.Int32, mscorlib", this, new java.lang.Object[] { contentLayoutId });
	}


	@Override
	public void onResume ()
	{
		n_onResume ();
	}

	private native void n_onResume ();


	@Override
	public void onPause ()
	{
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
