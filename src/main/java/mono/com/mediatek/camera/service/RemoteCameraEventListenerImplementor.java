/*
 * Passes RemoteCameraEventListener events from Java to a managed peer: registration in the static
 * block binds n_notifyRemoteCameraEvent, and notifyRemoteCameraEvent hands its int argument
 * straight to it.
 */
package mono.com.mediatek.camera.service;

public class RemoteCameraEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.camera.service.RemoteCameraEventListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_notifyRemoteCameraEvent:(I)V:GetNotifyRemoteCameraEvent_IHandler:Com.Mediatek.Camera.Service.IRemoteCameraEventListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Camera.Service.IRemoteCameraEventListenerImplementor, Fundo", RemoteCameraEventListenerImplementor.class, __md_methods);
	}


	public RemoteCameraEventListenerImplementor ()
	{
		super ();
		// Activation runs only when the object is exactly this class; a subclass constructor skips
		// it here.
		if (getClass () == RemoteCameraEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Camera.Service.IRemoteCameraEventListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void notifyRemoteCameraEvent (int p0)
	{
		n_notifyRemoteCameraEvent (p0);
	}

	private native void n_notifyRemoteCameraEvent (int p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing empties the list but keeps it; before any reference was added refList is null and
	 * the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
