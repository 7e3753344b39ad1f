/*
 * Hands DeviceInfo objects from the Java listener interface to a managed implementation. The
 * static block registers the native method, the constructor activates the managed peer, and
 * notifyDeviceInfo forwards the object reference.
 */
package mono.com.mediatek.wearable;

public class DeviceInfoListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.wearable.DeviceInfoListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_notifyDeviceInfo:(Lcom/mediatek/wearable/DeviceInfo;)V:GetNotifyDeviceInfo_Lcom_mediatek_wearable_DeviceInfo_Handler:Com.Mediatek.Wearable.IDeviceInfoListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Wearable.IDeviceInfoListenerImplementor, Fundo", DeviceInfoListenerImplementor.class, __md_methods);
	}

	public DeviceInfoListenerImplementor ()
	{
		super ();
		if (getClass () == DeviceInfoListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Wearable.IDeviceInfoListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p0 is passed on without a null check, so a null reference reaches the native method as is.
	 */
	public void notifyDeviceInfo (com.mediatek.wearable.DeviceInfo p0)
	{
		n_notifyDeviceInfo (p0);
	}

	private native void n_notifyDeviceInfo (com.mediatek.wearable.DeviceInfo p0);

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
