/*
 * Forwards DFU log events from the Java DfuLogListener interface to managed code through the Mono
 * runtime. The static block registers the one method mapping, the constructor activates the
 * managed peer, and onLogEvent passes its arguments to native n_onLogEvent.
 */
package mono.no.nordicsemi.android.dfu;

public class DfuLogListenerImplementor
	implements
		mono.android.IGCUserPeer,
		no.nordicsemi.android.dfu.DfuLogListener
{
	// Java-to-managed method table registered with the Mono runtime
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onLogEvent:(Ljava/lang/String;ILjava/lang/String;)V:GetOnLogEvent_Ljava_lang_String_ILjava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuLogListenerInvoker, DfuNordic" +
			"\n" +
			"";
		mono.android.Runtime.register ("NO.Nordicsemi.Android.Dfu.IDfuLogListenerImplementor, DfuNordic", DfuLogListenerImplementor.class, __md_methods);
	}


	public DfuLogListenerImplementor ()
	{
		super ();
		// This check is false for subclass instances, so only exact instances are activated here
		// under this type name with no arguments.
		if (getClass () == DfuLogListenerImplementor.class)
			mono.android.TypeManager.Activate ("NO.Nordicsemi.Android.Dfu.IDfuLogListenerImplementor, DfuNordic", "", this, new java.lang.Object[] {  });
	}

	public void onLogEvent (java.lang.String p0, int p1, java.lang.String p2)
	{
		n_onLogEvent (p0, p1, p2);
	}

	private native void n_onLogEvent (java.lang.String p0, int p1, java.lang.String p2);

	/**
	 * Created on the first add; until then it stays null and clearing does nothing.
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
