/*
 * Passes month-change events to managed code. onMonthChanged forwards its Month argument to the
 * native n_onMonthChanged, which is bound through the method table that the static block
 * registers. The constructor then creates the managed peer, and refList holds objects that must
 * stay reachable.
 */
package mono.com.sybemex.cosmocalendar.listeners;

public class OnMonthChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.sybemex.cosmocalendar.listeners.OnMonthChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onMonthChanged:(Lcom/sybemex/cosmocalendar/model/Month;)V:GetOnMonthChanged_Lcom_sybemex_cosmocalendar_model_Month_Handler:Com.Sybemex.Cosmocalendar.Listeners.IOnMonthChangeListenerInvoker, CosmoCalendar\n" +
			"";
		mono.android.Runtime.register ("Com.Sybemex.Cosmocalendar.Listeners.IOnMonthChangeListenerImplementor, CosmoCalendar", OnMonthChangeListenerImplementor.class, __md_methods);
	}


	public OnMonthChangeListenerImplementor ()
	{
		super ();
		// Activation is skipped when a subclass is being constructed.
		if (getClass () == OnMonthChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Sybemex.Cosmocalendar.Listeners.IOnMonthChangeListenerImplementor, CosmoCalendar", "", this, new java.lang.Object[] {  });
	}


	public void onMonthChanged (com.sybemex.cosmocalendar.model.Month p0)
	{
		n_onMonthChanged (p0);
	}

	private native void n_onMonthChanged (com.sybemex.cosmocalendar.model.Month p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// This does nothing if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
