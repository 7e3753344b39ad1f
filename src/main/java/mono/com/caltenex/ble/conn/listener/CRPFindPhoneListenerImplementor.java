/*
 * Bridges find-phone callbacks from the Java listener interface to a managed peer. The static
 * block registers the two no-argument native methods with mono.android.Runtime. The constructor
 * activates the managed instance, and onFindPhone and onFindPhoneComplete each call straight
 * through to their n_ counterparts.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPFindPhoneListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPFindPhoneListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onFindPhone:()V:GetOnFindPhoneHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerInvoker, Dafit\n" +
			"n_onFindPhoneComplete:()V:GetOnFindPhoneCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerImplementor, Dafit", CRPFindPhoneListenerImplementor.class, __md_methods);
	}


	public CRPFindPhoneListenerImplementor ()
	{
		super ();
		// Activation happens only when the object is exactly this class, not a subclass.
		if (getClass () == CRPFindPhoneListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onFindPhone ()
	{
		n_onFindPhone ();
	}

	private native void n_onFindPhone ();


	public void onFindPhoneComplete ()
	{
		n_onFindPhoneComplete ();
	}

	private native void n_onFindPhoneComplete ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is allocated on first use, so a peer that never adds a reference never creates
		// it; duplicates are kept.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * If nothing was ever added, refList is still null and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
