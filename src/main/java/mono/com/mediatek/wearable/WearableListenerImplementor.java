/*
 * Bridges a wearable listener interface from Java into managed code on the Mono Android runtime.
 * Each callback passes its arguments unchanged to a matching native method that the runtime binds
 * to a managed handler. The static block registers the class before any instance exists, and the
 * constructor then ties each new object to its managed peer.
 */
package mono.com.mediatek.wearable;

public class WearableListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.mediatek.wearable.WearableListener
{
	public static final String __md_methods;
	static {
		// Each newline-ended entry gives a native method, its JNI signature, and the managed
		// handler and invoker type that Runtime.register binds to it.
		__md_methods = 
			"n_onConnectChange:(II)V:GetOnConnectChange_IIHandler:Com.Mediatek.Wearable.IWearableListenerInvoker, Fundo\n" +
			"n_onDeviceChange:(Landroid/bluetooth/BluetoothDevice;)V:GetOnDeviceChange_Landroid_bluetooth_BluetoothDevice_Handler:Com.Mediatek.Wearable.IWearableListenerInvoker, Fundo\n" +
			"n_onDeviceScan:(Landroid/bluetooth/BluetoothDevice;)V:GetOnDeviceScan_Landroid_bluetooth_BluetoothDevice_Handler:Com.Mediatek.Wearable.IWearableListenerInvoker, Fundo\n" +
			"n_onModeSwitch:(I)V:GetOnModeSwitch_IHandler:Com.Mediatek.Wearable.IWearableListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Mediatek.Wearable.IWearableListenerImplementor, Fundo", WearableListenerImplementor.class, __md_methods);
	}


	public WearableListenerImplementor ()
	{
		super ();
		// Only exact instances activate a managed peer here, so a Java subclass is left to
		// activate its own.
		if (getClass () == WearableListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Mediatek.Wearable.IWearableListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onConnectChange (int oldState, int newState)
	{
		n_onConnectChange (oldState, newState);
	}

	private native void n_onConnectChange (int p0, int p1);


	public void onDeviceChange (android.bluetooth.BluetoothDevice device)
	{
		n_onDeviceChange (device);
	}

	private native void n_onDeviceChange (android.bluetooth.BluetoothDevice p0);


	public void onDeviceScan (android.bluetooth.BluetoothDevice device)
	{
		n_onDeviceScan (device);
	}

	private native void n_onDeviceScan (android.bluetooth.BluetoothDevice p0);


	public void onModeSwitch (int mode)
	{
		n_onModeSwitch (mode);
	}

	private native void n_onModeSwitch (int p0);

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
