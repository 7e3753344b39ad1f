package mono.com.sybemex.cosmocalendar.selection;

/**
 * Relays day taps to managed code. daySelected forwards the View and its Day to the native
 * n_daySelected, which is bound through the method table that the static block registers at class
 * load. The constructor creates the managed peer, and refList keeps added objects reachable.
 */
public class OnDayTappedListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.sybemex.cosmocalendar.selection.OnDayTappedListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_daySelected:(Landroid/view/View;Lcom/sybemex/cosmocalendar/model/Day;)V:GetDaySelected_Landroid_view_View_Lcom_sybemex_cosmocalendar_model_Day_Handler:Com.Sybemex.Cosmocalendar.Selection.IOnDayTappedListenerInvoker, CosmoCalendar\n" +
			"";
		mono.android.Runtime.register ("Com.Sybemex.Cosmocalendar.Selection.IOnDayTappedListenerImplementor, CosmoCalendar", OnDayTappedListenerImplementor.class, __md_methods);
	}


	public OnDayTappedListenerImplementor ()
	{
		super ();
		// A subclass under construction skips this activation.
		if (getClass () == OnDayTappedListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Sybemex.Cosmocalendar.Selection.IOnDayTappedListenerImplementor, CosmoCalendar", "", this, new java.lang.Object[] {  });
	}


	public void daySelected (android.view.View p0, com.sybemex.cosmocalendar.model.Day p1)
	{
		n_daySelected (p0, p1);
	}

	private native void n_daySelected (android.view.View p0, com.sybemex.cosmocalendar.model.Day p1);

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// The list is made on the first add and grows with each call. Duplicates are kept.
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
