/*
 * Routes contact-saving results from Java to managed code. Both callbacks take a single int and
 * forward it to native methods registered at class initialization. The constructor activates the
 * managed peer, and the reference list pins Java objects it relies on.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPContactListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPContactListener
{
	public static final String __md_methods;
	static {
		// The two entries share the (I)V signature and differ only in method name and handler
		// getter, so a swapped name would route success and failure to the wrong handler.
		__md_methods = 
			"n_onSavedFail:(I)V:GetOnSavedFail_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPContactListenerInvoker, Dafit\n" +
			"n_onSavedSuccess:(I)V:GetOnSavedSuccess_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPContactListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPContactListenerImplementor, Dafit", CRPContactListenerImplementor.class, __md_methods);
	}
	
	public CRPContactListenerImplementor () { super (); if (getClass () == CRPContactListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPContactListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onSavedFail (int p0)
	{
		n_onSavedFail (p0);
	}

	private native void n_onSavedFail (int p0);
	
	public void onSavedSuccess (int p0)
	{
		n_onSavedSuccess (p0);
	}

	private native void n_onSavedSuccess (int p0);
	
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
