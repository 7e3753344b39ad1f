/*
 * Forwards a movement-measurement state callback from Java into managed .NET code through the Mono
 * Android runtime. The static block registers the class and its method table, the constructor
 * binds a managed peer, and onMeasureState passes its int unchanged to a native method.
 */
package mono.com.caltenex.ble.conn.listener;

import com.caltenex.ble.conn.listener.CRPMovementStateListener;

public class CRPMovementStateListenerImplementor
	implements
		mono.android.IGCUserPeer,
CRPMovementStateListener
{
	public static final String __md_methods;
	static {
		// Each entry holds the native name, JNI signature, handler getter and managed invoker
		// type, separated by colons and ended by a newline; (I)V means one int in and nothing
		// returned.
		__md_methods = 
			"n_onMeasureState:(I)V:GetOnMeasureState_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPMovementStateListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPMovementStateListenerImplementor, Dafit", CRPMovementStateListenerImplementor.class, __md_methods);
	}


	public CRPMovementStateListenerImplementor ()
	{
		super ();
		if (getClass () == CRPMovementStateListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPMovementStateListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
	}


	public void onMeasureState (int p0)
	{
		n_onMeasureState (p0);
	}

	private native void n_onMeasureState (int p0);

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
