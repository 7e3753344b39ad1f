/*
 * Forwards SOSChangeListener callbacks, covering connection changes, error codes, extended byte
 * payloads and new-data notices, from Java into a managed peer. The static block registers the
 * four native methods under the peer's assembly-qualified type name. The constructor activates the
 * managed object for direct instances, and each callback hands its arguments to the matching
 * native method without checks.
 */
package mono.com.mediatek.ctrl.sos;

public class SOSChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.ctrl.sos.SOSChangeListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnectionChanged:(I)V:GetOnConnectionChanged_IHandler:Com.Mediatek.Ctrl.Sos.ISOSChangeListenerInvoker, Fundo\n" +
			"n_onErrArrived:(II)V:GetOnErrArrived_IIHandler:Com.Mediatek.Ctrl.Sos.ISOSChangeListenerInvoker, Fundo\n" +
			"n_onExtendReceive:([B)V:GetOnExtendReceive_arrayBHandler:Com.Mediatek.Ctrl.Sos.ISOSChangeListenerInvoker, Fundo\n" +
			"n_onNewDataArrived:()V:GetOnNewDataArrivedHandler:Com.Mediatek.Ctrl.Sos.ISOSChangeListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Ctrl.Sos.ISOSChangeListenerImplementor, Fundo", SOSChangeListenerImplementor.class, __md_methods);
	}


	public SOSChangeListenerImplementor ()
	{
		super ();
		if (getClass () == SOSChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Ctrl.Sos.ISOSChangeListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onConnectionChanged (int p0)
	{
		n_onConnectionChanged (p0);
	}

	private native void n_onConnectionChanged (int p0);


	public void onErrArrived (int p0, int p1)
	{
		n_onErrArrived (p0, p1);
	}

	private native void n_onErrArrived (int p0, int p1);


	/**
	 * onExtendReceive matches the JNI signature ([B)V registered above; a null array is forwarded
	 * as is.
	 */
	public void onExtendReceive (byte[] p0)
	{
		n_onExtendReceive (p0);
	}

	private native void n_onExtendReceive (byte[] p0);


	public void onNewDataArrived ()
	{
		n_onNewDataArrived ();
	}

	private native void n_onNewDataArrived ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The first call allocates the list; later calls only append, so the same object may be
		// added more than once.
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
