/*
 * Sets up the Mono runtime's context when the application object is built and passes onCreate and
 * onTerminate to managed code.
 */
package zaldavex;

public class MainApplication
	extends androidx.multidex.MultiDexApplication
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onCreate:()V:GetOnCreateHandler\n" +
			"n_onTerminate:()V:GetOnTerminateHandler\n" +
			"";
	}


	public MainApplication ()
	{
		super ();
		// Setting the context in the constructor makes it available before onCreate runs and calls
		// into the managed runtime.
		mono.MonoPackageManager.setContext (this);
	}


	public void onCreate ()
	{
		n_onCreate ();
	}

	private native void n_onCreate ();


	public void onTerminate ()
	{
		n_onTerminate ();
	}

	private native void n_onTerminate ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
