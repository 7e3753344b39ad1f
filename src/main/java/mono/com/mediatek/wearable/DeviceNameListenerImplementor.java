/*
 * Forwards device name strings from the Java listener to a managed handler. Registration happens
 * in the static block and peer activation in the constructor, and notifyDeviceName then calls the
 * bound native method.
 */
package mono.com.mediatek.wearable;

public class DeviceNameListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.wearable.DeviceNameListener
{
	public static final String __md_methods;
	static {
		// The signature (Ljava/lang/String;)V takes one String and returns nothing.
		__md_methods = 
			"n_notifyDeviceName:(Ljava/lang/String;)V:GetNotifyDeviceName_Ljava_lang_String_Handler:Com.Mediatek.Wearable.IDeviceNameListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Wearable.IDeviceNameListenerImplementor, Fundo", DeviceNameListenerImplementor.class, __md_methods);
	}

	public DeviceNameListenerImplementor ()
	{
		super ();
		if (getClass () == DeviceNameListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Wearable.IDeviceNameListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p0 is not checked here, so a null or empty name reaches the native method unchanged.
	 */
	public void notifyDeviceName (java.lang.String p0)
	{
		n_notifyDeviceName (p0);
	}

	private native void n_notifyDeviceName (java.lang.String p0);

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
