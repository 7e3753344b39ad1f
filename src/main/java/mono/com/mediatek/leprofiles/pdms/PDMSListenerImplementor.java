/*
 * Connects two Java listener callbacks, pedometer and sleep notifications, to one managed
 * implementation. The static block registers both native methods in one call, the constructor
 * activates the managed peer, and each public method forwards its arguments unchanged to its
 * native counterpart.
 */
package mono.com.mediatek.leprofiles.pdms;

public class PDMSListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.leprofiles.pdms.PDMSListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onPedometerNotify:(III)V:GetOnPedometerNotify_IIIHandler:Com.Mediatek.Leprofiles.Pdms.IPDMSListenerInvoker, Fundo\n" +
			"n_onSleepNotify:(JJI)V:GetOnSleepNotify_JJIHandler:Com.Mediatek.Leprofiles.Pdms.IPDMSListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Leprofiles.Pdms.IPDMSListenerImplementor, Fundo", PDMSListenerImplementor.class, __md_methods);
	}

	public PDMSListenerImplementor ()
	{
		super ();
		if (getClass () == PDMSListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Leprofiles.Pdms.IPDMSListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onPedometerNotify (int p0, int p1, int p2)
	{
		n_onPedometerNotify (p0, p1, p2);
	}

	private native void n_onPedometerNotify (int p0, int p1, int p2);


	/**
	 * The long values keep their full 64-bit width on their way to the native method, with no
	 * narrowing here.
	 */
	public void onSleepNotify (long p0, long p1, int p2)
	{
		n_onSleepNotify (p0, p1, p2);
	}

	private native void n_onSleepNotify (long p0, long p1, int p2);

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
