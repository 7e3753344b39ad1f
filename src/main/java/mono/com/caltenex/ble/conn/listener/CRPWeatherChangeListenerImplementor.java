/*
 * Relays weather update and temperature-unit callbacks from Java to managed handlers through
 * native methods bound at class load. The constructor activates the managed peer, and the
 * reference list keeps objects reachable for the runtime.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPWeatherChangeListenerImplementor
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPWeatherChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onTempUnitChange:(I)V:GetOnTempUnitChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerInvoker, Dafit\n" +
			"n_onUpdateWeather:()V:GetOnUpdateWeatherHandler:Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerInvoker, Dafit\n" +
			"";
		// Binds the two table entries above to this class before any instance can receive
		// callbacks.
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerImplementor, Dafit", CRPWeatherChangeListenerImplementor.class, __md_methods);
	}


	public CRPWeatherChangeListenerImplementor ()
	{
		super ();
		if (this.getClass () == CRPWeatherChangeListenerImplementor.class) {
			mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });
		}
	}


	/**
	 * The unit arrives as a bare int and is forwarded without being checked or mapped.
	 */
	public void onTempUnitChange (int p0)
	{
		n_onTempUnitChange (p0);
	}

	private native void n_onTempUnitChange (int p0);


	public void onUpdateWeather ()
	{
		n_onUpdateWeather ();
	}

	private native void n_onUpdateWeather ();

	private java.util.ArrayList refList;
	/**
	 * The list is created on first use, and duplicate objects are kept as separate entries.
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
