/*
 * Hands the call-number callback from Java to managed code. The single native method is registered
 * when the class loads, and onCallNumber forwards its string to it unchecked, null included.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPCallNumberListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPCallNumberListener
{
	public static final String __md_methods;
	static {
		// There is one entry only, for a method taking a String and returning nothing; the
		// trailing empty string just ends the concatenation.
		__md_methods = 
			"n_onCallNumber:(Ljava/lang/String;)V:GetOnCallNumber_Ljava_lang_String_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCallNumberListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPCallNumberListenerImplementor, Dafit", CRPCallNumberListenerImplementor.class, __md_methods);
	}
	
	public CRPCallNumberListenerImplementor () { super (); if (getClass () == CRPCallNumberListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPCallNumberListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onCallNumber (java.lang.String p0)
	{
		n_onCallNumber (p0);
	}

	private native void n_onCallNumber (java.lang.String p0);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Each call appends, so the same object added twice is held twice.
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
