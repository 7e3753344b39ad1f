/*
 * Forwards day-selection events to managed code. onDaysSelected hands its List straight to the
 * native n_onDaysSelected, which the runtime binds through the method table that the static block
 * registers at class load. The constructor creates the managed peer, and refList keeps added
 * objects reachable.
 */
package mono.com.sybemex.cosmocalendar.dialog;

public class OnDaysSelectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.sybemex.cosmocalendar.dialog.OnDaysSelectionListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDaysSelected:(Ljava/util/List;)V:GetOnDaysSelected_Ljava_util_List_Handler:Com.Sybemex.Cosmocalendar.Dialog.IOnDaysSelectionListenerInvoker, CosmoCalendar\n" +
			"";
		mono.android.Runtime.register ("Com.Sybemex.Cosmocalendar.Dialog.IOnDaysSelectionListenerImplementor, CosmoCalendar", OnDaysSelectionListenerImplementor.class, __md_methods);
	}


	public OnDaysSelectionListenerImplementor ()
	{
		super ();
		// Only a direct instance activates its managed peer here. A subclass skips this step.
		if (getClass () == OnDaysSelectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Sybemex.Cosmocalendar.Dialog.IOnDaysSelectionListenerImplementor, CosmoCalendar", "", this, new java.lang.Object[] {  });
	}


	public void onDaysSelected (java.util.List p0)
	{
		n_onDaysSelected (p0);
	}

	private native void n_onDaysSelected (java.util.List p0);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is created on the first add, so an instance that never receives references
		// never allocates one.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
