/*
 * Bridges the Java listener callback onStatusChange to a managed implementation. The static block
 * registers the managed type name with this class, the constructor activates the managed peer, and
 * each Java call goes to a native method bound by that registration.
 */
package mono.com.mediatek.leprofiles;

public class PxpFmStatusChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.leprofiles.PxpFmStatusChangeListener
{
	public static final String __md_methods;
	static {
		// Each entry holds the native name, JNI signature, handler getter and invoker type, and
		// ends in a newline. ()V means no arguments and a void return.
		__md_methods = 
			"n_onStatusChange:()V:GetOnStatusChangeHandler:Com.Mediatek.Leprofiles.IPxpFmStatusChangeListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Leprofiles.IPxpFmStatusChangeListenerImplementor, Fundo", PxpFmStatusChangeListenerImplementor.class, __md_methods);
	}

	public PxpFmStatusChangeListenerImplementor ()
	{
		super ();
		if (getClass () == PxpFmStatusChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Leprofiles.IPxpFmStatusChangeListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onStatusChange ()
	{
		n_onStatusChange ();
	}

	private native void n_onStatusChange ();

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
