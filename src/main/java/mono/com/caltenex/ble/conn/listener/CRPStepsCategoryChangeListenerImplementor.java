/*
 * Forwards step-category change events, each a single info object, from Java to managed code. The
 * static block registers the one-entry method table and the constructor creates the managed peer,
 * after which onStepsCategoryChange goes straight to its native method.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener;

public class CRPStepsCategoryChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPStepsCategoryChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onStepsCategoryChange:(Lcom/caltenex/ble/conn/bean/CRPStepsCategoryInfo;)V:GetOnStepsCategoryChange_Lcom_caltenex_ble_conn_bean_CRPStepsCategoryInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepsCategoryChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPStepsCategoryChangeListenerImplementor, Dafit", CRPStepsCategoryChangeListenerImplementor.class, __md_methods);
	}


	public CRPStepsCategoryChangeListenerImplementor ()
	{
		super ();
		// Activation is tied to this exact class; a subclass instance skips it in this
		// constructor.
		if (getClass () == CRPStepsCategoryChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPStepsCategoryChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onStepsCategoryChange (com.caltenex.ble.conn.bean.CRPStepsCategoryInfo p0)
	{
		n_onStepsCategoryChange (p0);
	}

	private native void n_onStepsCategoryChange (com.caltenex.ble.conn.bean.CRPStepsCategoryInfo p0);

	private java.util.ArrayList refList;
	/**
	 * Each call appends, so adding the same object twice stores it twice; monodroidClearReferences
	 * removes them all at once.
	 */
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
