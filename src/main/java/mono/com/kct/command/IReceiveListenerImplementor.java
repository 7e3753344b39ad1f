/*
 * Routes IReceiveListener.onReceive calls from Java into a managed peer: the static block
 * registers the single native method, the constructor activates the managed object, and onReceive
 * forwards its int, boolean and Object array unchanged.
 */
package mono.com.kct.command;

public class IReceiveListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valbelia.command.IReceiveListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onReceive:(IZ[Ljava/lang/Object;)V:GetOnReceive_IZarrayLjava_lang_Object_Handler:Com.Kct.Command.IReceiveListenerInvoker, Fundo.Commands\n" +
			"";
		mono.android.Runtime.register ("Com.Kct.Command.IReceiveListenerImplementor, Fundo.Commands", IReceiveListenerImplementor.class, __md_methods);
	}


	public IReceiveListenerImplementor ()
	{
		super ();
		if (getClass () == IReceiveListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Kct.Command.IReceiveListenerImplementor, Fundo.Commands", "", this, new java.lang.Object[] {  });
	}


	public void onReceive (int p0, boolean p1, java.lang.Object[] p2)
	{
		n_onReceive (p0, p1, p2);
	}

	private native void n_onReceive (int p0, boolean p1, java.lang.Object[] p2);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on the first added reference and afterwards only emptied, never
	 * set back to null.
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
