/*
 * Passes log events from a Java listener interface into managed code in the Mono runtime. The one
 * callback forwards its three arguments unchanged to a native method that the static block
 * registers. The constructor binds each new instance to its managed peer, and the reference list
 * holds objects for that peer.
 */
package mono.com.obvelio.fundo.dfu;

public class DfuLogListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.obvelio.fundo.dfu.DfuLogListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// A single entry whose signature (Ljava/lang/String;ILjava/lang/String;)V must match the
		// native method's parameters in order.
		__md_methods = 
			"n_onLogEvent:(Ljava/lang/String;ILjava/lang/String;)V:GetOnLogEvent_Ljava_lang_String_ILjava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuLogListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Obvelio.Fundo.Dfu.IDfuLogListenerImplementor, Fundo", DfuLogListenerImplementor.class, __md_methods);
	}


	public DfuLogListenerImplementor ()
	{
		super ();
		if (getClass () == DfuLogListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Obvelio.Fundo.Dfu.IDfuLogListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onLogEvent (java.lang.String p0, int p1, java.lang.String p2)
	{
		n_onLogEvent (p0, p1, p2);
	}

	private native void n_onLogEvent (java.lang.String p0, int p1, java.lang.String p2);

	private java.util.ArrayList refList;
	/**
	 * References accumulate until monodroidClearReferences empties the list; adding the same
	 * object twice stores it twice.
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
