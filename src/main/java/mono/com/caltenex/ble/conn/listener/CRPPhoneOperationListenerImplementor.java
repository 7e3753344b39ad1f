/*
 * Passes phone-operation change codes, as ints, from Java to managed code: registration at class
 * load, peer activation in the constructor and one native forwarding method make up the whole
 * path.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPPhoneOperationListener;

public class CRPPhoneOperationListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPPhoneOperationListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onOperationChange:(I)V:GetOnOperationChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPPhoneOperationListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPPhoneOperationListenerImplementor, Dafit", CRPPhoneOperationListenerImplementor.class, __md_methods);
	}


	public CRPPhoneOperationListenerImplementor ()
	{
		super ();
		if (getClass () == CRPPhoneOperationListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPPhoneOperationListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onOperationChange (int p0)
	{
		n_onOperationChange (p0);
	}

	private native void n_onOperationChange (int p0);

	/**
	 * Created lazily on the first add, so it stays null if nothing is ever added; duplicates are
	 * kept, and clearing empties it without releasing the list.
	 */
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
