/*
 * Relays a no-argument day-selected signal to managed code. onDaySelected calls the native
 * n_onDaySelected, which is bound through the method table that the static block registers. The
 * constructor creates the managed peer, and refList keeps added objects reachable.
 */
package mono.com.sybemex.cosmocalendar.selection;

public class OnDaySelectedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.sybemex.cosmocalendar.selection.OnDaySelectedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDaySelected:()V:GetOnDaySelectedHandler:Com.Sybemex.Cosmocalendar.Selection.IOnDaySelectedListenerInvoker, CosmoCalendar\n" +
			"";
		mono.android.Runtime.register ("Com.Sybemex.Cosmocalendar.Selection.IOnDaySelectedListenerImplementor, CosmoCalendar", OnDaySelectedListenerImplementor.class, __md_methods);
	}


	public OnDaySelectedListenerImplementor ()
	{
		super ();
		// Only an exact instance of this class triggers activation here.
		if (getClass () == OnDaySelectedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Sybemex.Cosmocalendar.Selection.IOnDaySelectedListenerImplementor, CosmoCalendar", "", this, new java.lang.Object[] {  });
	}


	public void onDaySelected ()
	{
		n_onDaySelected ();
	}

	private native void n_onDaySelected ();

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		// Clearing leaves the list in place for later references.
		if (refList != null)
			refList.clear ();
	}
}
