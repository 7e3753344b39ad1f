/*
 * Routes ten Java listener callbacks to one managed implementation. Each callback reports install,
 * uninstall, delete, permission, list, progress or connection events. The static block registers
 * all ten native methods in one call, and the constructor then activates the managed peer. Every
 * public notify method forwards its arguments unchanged, in order, to its own native method. The
 * class converts no values and keeps no state apart from the reference list used by the runtime.
 */
package mono.com.mediatek.wearable;

public class VxpControllerChangeListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.wearable.VxpControllerChangeListener
{
	public static final String __md_methods;
	static {
		// Ten newline-terminated entries, one per native method. Each JNI signature must match its
		// native declaration below. [Ljava/lang/String; is a String array, F a float, Z a boolean,
		// and [Ljava/lang/Integer; an array of boxed Integer, not int. Adding a callback means
		// adding an entry here as well as the forwarding pair.
		__md_methods = 
			"n_notifyAllVxpList:([Ljava/lang/String;)V:GetNotifyAllVxpList_arrayLjava_lang_String_Handler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyAllVxpUninstallResult:(Z)V:GetNotifyAllVxpUninstallResult_ZHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyConnectionChanged:(I)V:GetNotifyConnectionChanged_IHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyDeleteResult:(Ljava/lang/String;Z)V:GetNotifyDeleteResult_Ljava_lang_String_ZHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyProgressChanged:(F)V:GetNotifyProgressChanged_FHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyVxpInstallResult:(Ljava/lang/String;ZI)V:GetNotifyVxpInstallResult_Ljava_lang_String_ZIHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyVxpListStatus:([Ljava/lang/String;[Ljava/lang/Integer;)V:GetNotifyVxpListStatus_arrayLjava_lang_String_arrayLjava_lang_Integer_Handler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyVxpPermissionSettingResult:(Ljava/lang/String;Z)V:GetNotifyVxpPermissionSettingResult_Ljava_lang_String_ZHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyVxpPermissionStatus:(Ljava/lang/String;ZII)V:GetNotifyVxpPermissionStatus_Ljava_lang_String_ZIIHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"n_notifyVxpUninstallResult:(Ljava/lang/String;Z)V:GetNotifyVxpUninstallResult_Ljava_lang_String_ZHandler:Com.Mediatek.Wearable.IVxpControllerChangeListenerInvoker, Fundo\n" +
			"";
		// All entries are registered against the managed type name in one call when the class is
		// first initialized, before any instance exists.
		mono.android.Runtime.register ("Com.Mediatek.Wearable.IVxpControllerChangeListenerImplementor, Fundo", VxpControllerChangeListenerImplementor.class, __md_methods);
	}

	public VxpControllerChangeListenerImplementor ()
	{
		super ();
		// Activation is skipped for subclasses, so only an exact instance of this class gets a
		// managed peer under this type name.
		if (getClass () == VxpControllerChangeListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Wearable.IVxpControllerChangeListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}

	/**
	 * The array reference is passed as is, with no copy or null check.
	 */
	public void notifyAllVxpList (java.lang.String[] p0)
	{
		n_notifyAllVxpList (p0);
	}

	private native void n_notifyAllVxpList (java.lang.String[] p0);


	public void notifyAllVxpUninstallResult (boolean p0)
	{
		n_notifyAllVxpUninstallResult (p0);
	}

	private native void n_notifyAllVxpUninstallResult (boolean p0);


	public void notifyConnectionChanged (int p0)
	{
		n_notifyConnectionChanged (p0);
	}

	private native void n_notifyConnectionChanged (int p0);


	public void notifyDeleteResult (java.lang.String p0, boolean p1)
	{
		n_notifyDeleteResult (p0, p1);
	}

	private native void n_notifyDeleteResult (java.lang.String p0, boolean p1);


	/**
	 * The float reaches the native method without clamping or scaling.
	 */
	public void notifyProgressChanged (float p0)
	{
		n_notifyProgressChanged (p0);
	}

	private native void n_notifyProgressChanged (float p0);


	public void notifyVxpInstallResult (java.lang.String p0, boolean p1, int p2)
	{
		n_notifyVxpInstallResult (p0, p1, p2);
	}

	private native void n_notifyVxpInstallResult (java.lang.String p0, boolean p1, int p2);


	/**
	 * The two arrays are passed as given. Their lengths are not compared here, and Integer
	 * elements may be null.
	 */
	public void notifyVxpListStatus (java.lang.String[] p0, java.lang.Integer[] p1)
	{
		n_notifyVxpListStatus (p0, p1);
	}

	private native void n_notifyVxpListStatus (java.lang.String[] p0, java.lang.Integer[] p1);


	public void notifyVxpPermissionSettingResult (java.lang.String p0, boolean p1)
	{
		n_notifyVxpPermissionSettingResult (p0, p1);
	}

	private native void n_notifyVxpPermissionSettingResult (java.lang.String p0, boolean p1);


	/**
	 * The four arguments keep their order: a String, a boolean, then two ints, matching
	 * (Ljava/lang/String;ZII)V.
	 */
	public void notifyVxpPermissionStatus (java.lang.String p0, boolean p1, int p2, int p3)
	{
		n_notifyVxpPermissionStatus (p0, p1, p2, p3);
	}

	private native void n_notifyVxpPermissionStatus (java.lang.String p0, boolean p1, int p2, int p3);


	public void notifyVxpUninstallResult (java.lang.String p0, boolean p1)
	{
		n_notifyVxpUninstallResult (p0, p1);
	}

	private native void n_notifyVxpUninstallResult (java.lang.String p0, boolean p1);

	/**
	 * Keeps objects added through monodroidAddReference reachable from this peer. It stays null
	 * until the first add, and duplicate entries are allowed.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list without dropping it, and does nothing if no reference was ever added.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
