/*
 * Lets managed .NET code serve as a Cmd.Listener: each public callback passes its arguments
 * unchanged, in the same order, to a native n_ method that the runtime binds to a managed handler.
 * The static block registers the method table when the class loads, before any instance exists.
 * The constructor then creates the managed peer. refList keeps objects reachable from this Java
 * object.
 */
package mono.com.obvelio.fundo;

public class Cmd_ListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.obvelio.fundo.Cmd.Listener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-ended entry holds four parts: the native method name, its JNI signature,
		// the managed handler getter and the managed invoker type with its assembly. The final
		// empty string only closes the concatenation.
		__md_methods = 
			"n_onDone:(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;Ljava/util/List;)V:GetOnDone_Lcom_obvelio_fundo_Conn_Lcom_obvelio_fundo_Cmd_Ljava_util_List_Handler:Com.Obvelio.Fundo.Cmd/IListenerInvoker, Fundo\n" +
			"n_onFailure:(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;Ljava/lang/Throwable;)V:GetOnFailure_Lcom_obvelio_fundo_Conn_Lcom_obvelio_fundo_Cmd_Ljava_lang_Throwable_Handler:Com.Obvelio.Fundo.Cmd/IListenerInvoker, Fundo\n" +
			"n_onPreSend:(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;)V:GetOnPreSend_Lcom_obvelio_fundo_Conn_Lcom_obvelio_fundo_Cmd_Handler:Com.Obvelio.Fundo.Cmd/IListenerInvoker, Fundo\n" +
			"n_onReceive:(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;Lcom/valbelia/bluetooth/pkt/Pkt;)V:GetOnReceive_Lcom_obvelio_fundo_Conn_Lcom_obvelio_fundo_Cmd_Lcom_valbelia_bluetooth_pkt_Pkt_Handler:Com.Obvelio.Fundo.Cmd/IListenerInvoker, Fundo\n" +
			"n_onSent:(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;Z)V:GetOnSent_Lcom_obvelio_fundo_Conn_Lcom_obvelio_fundo_Cmd_ZHandler:Com.Obvelio.Fundo.Cmd/IListenerInvoker, Fundo\n" +
			"";
		// This runs once per class load, so the native methods are bound before any callback can
		// reach them.
		mono.android.Runtime.register ("Com.Obvelio.Fundo.Cmd+IListenerImplementor, Fundo", Cmd_ListenerImplementor.class, __md_methods);
	}


	public Cmd_ListenerImplementor ()
	{
		super ();
		// Activation happens only for an exact instance of this class. A subclass skips it here.
		if (getClass () == Cmd_ListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Obvelio.Fundo.Cmd+IListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onDone (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, java.util.List p2)
	{
		n_onDone (p0, p1, p2);
	}

	private native void n_onDone (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, java.util.List p2);


	public void onFailure (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, java.lang.Throwable p2)
	{
		n_onFailure (p0, p1, p2);
	}

	private native void n_onFailure (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, java.lang.Throwable p2);


	public void onPreSend (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1)
	{
		n_onPreSend (p0, p1);
	}

	private native void n_onPreSend (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1);


	public void onReceive (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, com.valbelia.bluetooth.pkt.Pkt p2)
	{
		n_onReceive (p0, p1, p2);
	}

	private native void n_onReceive (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, com.valbelia.bluetooth.pkt.Pkt p2);


	/**
	 * "Z" is the JNI code for boolean, so "(Lcom/obvelio/fundo/Conn;Lcom/obvelio/fundo/Cmd;Z)V" reads
	 * as Conn, Cmd, boolean, returning void.
	 */
	public void onSent (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, boolean p2)
	{
		n_onSent (p0, p1, p2);
	}

	private native void n_onSent (com.obvelio.fundo.Conn p0, com.obvelio.fundo.Cmd p1, boolean p2);

	/**
	 * This is created lazily on the first add. It holds strong references so the collector cannot
	 * reclaim these objects while this peer lives.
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
		// Clearing keeps the list for later adds. Without an earlier add there is nothing to
		// clear.
		if (refList != null)
			refList.clear ();
	}
}
