/*
 * Forwards battery change callbacks from Java to a managed handler. Registration in the static
 * block binds the native method, the constructor creates the managed peer, and
 * onBatteryValueChanged passes its int and boolean through unchanged.
 */
package mono.com.mediatek.leprofiles.bas;

public class BatteryChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.leprofiles.bas.BatteryChangeListener
{
	public static final String __md_methods;
	static {
		// The signature (IZ)V stands for an int then a boolean with a void return, and it has to
		// match the parameter list of n_onBatteryValueChanged below.
		__md_methods = 
			"n_onBatteryValueChanged:(IZ)V:GetOnBatteryValueChanged_IZHandler:Com.Mediatek.Leprofiles.Bas.IBatteryChangeListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Leprofiles.Bas.IBatteryChangeListenerImplementor, Fundo", BatteryChangeListenerImplementor.class, __md_methods);
	}

	public BatteryChangeListenerImplementor ()
	{
		super ();
		if (getClass () == BatteryChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Leprofiles.Bas.IBatteryChangeListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onBatteryValueChanged (int p0, boolean p1)
	{
		n_onBatteryValueChanged (p0, p1);
	}

	private native void n_onBatteryValueChanged (int p0, boolean p1);

	/**
	 * Holds objects added through monodroidAddReference so they stay strongly reachable from this
	 * peer until monodroidClearReferences runs. It is created on the first add.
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
