/*
 * Delivers the photo-taking callback from Java into managed code. onTakePhoto carries no arguments
 * and calls the native method bound in the static block, which runs the handler of the managed
 * peer activated in the constructor.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPCameraOperationListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPCameraOperationListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onTakePhoto:()V:GetOnTakePhotoHandler:Com.Caltenex.Ble.Conn.Listener.ICRPCameraOperationListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPCameraOperationListenerImplementor, Dafit", CRPCameraOperationListenerImplementor.class, __md_methods);
	}
	
	/**
	 * Subclass instances skip activation here, so only an exact instance gets a managed peer from
	 * this call.
	 */
	public CRPCameraOperationListenerImplementor () { super (); if (getClass () == CRPCameraOperationListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPCameraOperationListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onTakePhoto ()
	{
		n_onTakePhoto ();
	}

	private native void n_onTakePhoto ();
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// The null check covers instances that never had a reference added.
		if (refList != null)
			refList.clear ();
	}
}
