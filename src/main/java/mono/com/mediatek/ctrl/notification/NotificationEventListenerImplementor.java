/*
 * Bridges the four NotificationEventListener callbacks from Java into a managed peer object. The
 * static block registers one native method per callback, and the constructor activates the managed
 * object for direct instances. Each public method then forwards its strings to its native
 * counterpart, or no arguments in the case of clearAllNotificationData. Objects passed to
 * monodroidAddReference stay reachable from this instance until monodroidClearReferences runs.
 */
package mono.com.mediatek.ctrl.notification;

public class NotificationEventListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.ctrl.notification.NotificationEventListener
{
	public static final String __md_methods;
	static {
		// The ()V signature marks a method with no arguments and no result; the two-string entry
		// uses (Ljava/lang/String;Ljava/lang/String;)V.
		__md_methods = 
			"n_clearAllNotificationData:()V:GetClearAllNotificationDataHandler:Com.Mediatek.Ctrl.Notification.INotificationEventListenerInvoker, Fundo\n" +
			"n_notifyBlockListChanged:(Ljava/lang/String;)V:GetNotifyBlockListChanged_Ljava_lang_String_Handler:Com.Mediatek.Ctrl.Notification.INotificationEventListenerInvoker, Fundo\n" +
			"n_notifyNotificationActionOperate:(Ljava/lang/String;Ljava/lang/String;)V:GetNotifyNotificationActionOperate_Ljava_lang_String_Ljava_lang_String_Handler:Com.Mediatek.Ctrl.Notification.INotificationEventListenerInvoker, Fundo\n" +
			"n_notifyNotificationDeleted:(Ljava/lang/String;)V:GetNotifyNotificationDeleted_Ljava_lang_String_Handler:Com.Mediatek.Ctrl.Notification.INotificationEventListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Ctrl.Notification.INotificationEventListenerImplementor, Fundo", NotificationEventListenerImplementor.class, __md_methods);
	}


	public NotificationEventListenerImplementor ()
	{
		super ();
		if (getClass () == NotificationEventListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Ctrl.Notification.INotificationEventListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void clearAllNotificationData ()
	{
		n_clearAllNotificationData ();
	}

	private native void n_clearAllNotificationData ();


	public void notifyBlockListChanged (java.lang.String p0)
	{
		n_notifyBlockListChanged (p0);
	}

	private native void n_notifyBlockListChanged (java.lang.String p0);


	/**
	 * Both strings are passed in their order, p0 first, with no null check.
	 */
	public void notifyNotificationActionOperate (java.lang.String p0, java.lang.String p1)
	{
		n_notifyNotificationActionOperate (p0, p1);
	}

	private native void n_notifyNotificationActionOperate (java.lang.String p0, java.lang.String p1);


	public void notifyNotificationDeleted (java.lang.String p0)
	{
		n_notifyNotificationDeleted (p0);
	}

	private native void n_notifyNotificationDeleted (java.lang.String p0);

	/**
	 * Holding references in this list keeps those Java objects from being collected while the
	 * managed peer relies on them.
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
