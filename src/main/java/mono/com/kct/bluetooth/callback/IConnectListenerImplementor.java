/*
 * Forwards each IConnectListener callback from Java into the Mono managed runtime, acting as the
 * Java half of a peer object. The static initializer registers the four native methods with
 * mono.android.Runtime, and the constructor activates the matching managed object. Each public
 * callback then passes its arguments unchanged to the native method bound by that registration,
 * while refList holds Java objects the managed side wants kept alive.
 */
package mono.com.kct.bluetooth.callback;

public class IConnectListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.valbelia.bluetooth.callback.IConnectListener
{
	public static final String __md_methods;
	static {
		// Each newline-terminated entry lists, colon-separated, the native method name, its JNI
		// signature (for example ([B)V for onCommand_d2a), the managed handler getter, and the
		// invoker type with its assembly.
		__md_methods = 
			"n_onCommand_d2a:([B)V:GetOnCommand_d2a_arrayBHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectDevice:(Landroid/bluetooth/BluetoothDevice;)V:GetOnConnectDevice_Landroid_bluetooth_BluetoothDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectState:(II)V:GetOnConnectState_IIHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onScanDevice:(Lcom/valbelia/bluetooth/bean/BluetoothLeDevice;)V:GetOnScanDevice_Lcom_valbelia_bluetooth_bean_BluetoothLeDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Kct.Bluetooth.Callback.IConnectListenerImplementor, Fundo", IConnectListenerImplementor.class, __md_methods);
	}


	public IConnectListenerImplementor ()
	{
		super ();
		// The exact-class check skips activation for subclasses, so only a direct instance creates
		// its managed peer here, with no constructor arguments.
		if (getClass () == IConnectListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Kct.Bluetooth.Callback.IConnectListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	public void onCommand_d2a (byte[] p0)
	{
		n_onCommand_d2a (p0);
	}

	private native void n_onCommand_d2a (byte[] p0);


	public void onConnectDevice (android.bluetooth.BluetoothDevice p0)
	{
		n_onConnectDevice (p0);
	}

	private native void n_onConnectDevice (android.bluetooth.BluetoothDevice p0);


	public void onConnectState (int p0, int p1)
	{
		n_onConnectState (p0, p1);
	}

	private native void n_onConnectState (int p0, int p1);


	public void onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0)
	{
		n_onScanDevice (p0);
	}

	private native void n_onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0);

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
