/*
 * Relays calendar-event listener callbacks from Java into managed code through three native
 * methods bound at class initialization. Each public method passes its arguments straight through
 * and adds no checks of its own. The reference list keeps objects used by the managed peer
 * reachable.
 */
package mono.com.caltenex.ble.conn.listener;

public class CRPCalendarEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPCalendarEventListener
{
	public static final String __md_methods;
	static {
		// Signatures must match the declarations below, for example (ZI)V for a boolean followed
		// by an int with no return value.
		__md_methods = 
			"n_onEvent:(Lcom/caltenex/ble/conn/bean/CRPCalendarEventInfo;)V:GetOnEvent_Lcom_caltenex_ble_conn_bean_CRPCalendarEventInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCalendarEventListenerInvoker, Dafit\n" +
			"n_onEventReminderTime:(ZI)V:GetOnEventReminderTime_ZIHandler:Com.Caltenex.Ble.Conn.Listener.ICRPCalendarEventListenerInvoker, Dafit\n" +
			"n_onSupportEvent:(ILjava/util/List;)V:GetOnSupportEvent_ILjava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPCalendarEventListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("Com.Caltenex.Ble.Conn.Listener.ICRPCalendarEventListenerImplementor, Dafit", CRPCalendarEventListenerImplementor.class, __md_methods);
	}
	
	/**
	 * Activation passes an empty constructor signature and no arguments, matching this no-argument
	 * constructor.
	 */
	public CRPCalendarEventListenerImplementor () { super (); if (getClass () == CRPCalendarEventListenerImplementor.class) mono.android.TypeManager.Activate ("Com.Caltenex.Ble.Conn.Listener.ICRPCalendarEventListenerImplementor, Dafit", "", this, new java.lang.Object[] {  });	}
	
	public void onEvent (com.caltenex.ble.conn.bean.CRPCalendarEventInfo p0)
	{
		n_onEvent (p0);
	}

	private native void n_onEvent (com.caltenex.ble.conn.bean.CRPCalendarEventInfo p0);
	
	public void onEventReminderTime (boolean p0, int p1)
	{
		n_onEventReminderTime (p0, p1);
	}

	private native void n_onEventReminderTime (boolean p0, int p1);
	
	public void onSupportEvent (int p0, java.util.List p1)
	{
		n_onSupportEvent (p0, p1);
	}

	private native void n_onSupportEvent (int p0, java.util.List p1);
	
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}
	
	public void monodroidClearReferences ()
	{
		// Clearing drops every held reference but keeps the list for later additions; nothing
		// happens if no reference was ever added.
		if (refList != null)
			refList.clear ();
	}
}
