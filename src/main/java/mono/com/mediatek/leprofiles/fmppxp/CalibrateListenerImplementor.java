/*
 * Relays the calibration-finished callback from Java to a managed listener. The static
 * registration binds n_onCalibrateFinished, the constructor activates the managed object, and
 * onCalibrateFinished hands its three arguments to the native method in the same order.
 */
package mono.com.mediatek.leprofiles.fmppxp;

public class CalibrateListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.leprofiles.fmppxp.CalibrateListener
{
	public static final String __md_methods;
	static {
		// (ZII)V means a boolean followed by two ints, matching the order p0, p1, p2 in
		// onCalibrateFinished.
		__md_methods = 
			"n_onCalibrateFinished:(ZII)V:GetOnCalibrateFinished_ZIIHandler:Com.Mediatek.Leprofiles.Fmppxp.ICalibrateListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Leprofiles.Fmppxp.ICalibrateListenerImplementor, Fundo", CalibrateListenerImplementor.class, __md_methods);
	}

	public CalibrateListenerImplementor ()
	{
		super ();
		// Activation runs only when the object is exactly this class, so constructing a subclass
		// does not create a managed peer under this type name.
		if (getClass () == CalibrateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Leprofiles.Fmppxp.ICalibrateListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onCalibrateFinished (boolean p0, int p1, int p2)
	{
		n_onCalibrateFinished (p0, p1, p2);
	}

	private native void n_onCalibrateFinished (boolean p0, int p1, int p2);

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
