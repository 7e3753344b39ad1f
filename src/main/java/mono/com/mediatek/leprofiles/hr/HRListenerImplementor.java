/*
 * Passes each onHRNotify int value from Java to a managed listener, using the native method bound
 * in the static block and the managed peer created in the constructor.
 */
package mono.com.mediatek.leprofiles.hr;

public class HRListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.leprofiles.hr.HRListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onHRNotify:(I)V:GetOnHRNotify_IHandler:Com.Mediatek.Leprofiles.HR.IHRListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Leprofiles.HR.IHRListenerImplementor, Fundo", HRListenerImplementor.class, __md_methods);
	}

	public HRListenerImplementor ()
	{
		super ();
		if (getClass () == HRListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Leprofiles.HR.IHRListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onHRNotify (int p0)
	{
		n_onHRNotify (p0);
	}

	private native void n_onHRNotify (int p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is null until the first add. Clearing empties it but keeps it allocated, and
		// the same object can be added more than once.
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
