/*
 * Forwards calls from a Bluetooth library's connect and receive listener interfaces into managed
 * code. Each listener method passes its arguments unchanged to a native method that the Mono
 * runtime binds to the managed type named in the static block. The static initializer registers
 * those bindings before any instance exists, the constructor then creates the managed peer, and
 * the reference list keeps Java objects reachable while managed code holds them.
 */
package belnotia;

public class SN01FirmwareService
	implements
		mono.android.IGCUserPeer,
		com.valbelia.command.IReceiveListener,
		com.valbelia.bluetooth.callback.IConnectListener
{
	public static final String __md_methods;
	static {
		// Each entry reads name, JNI signature, handler getter and declaring invoker type,
		// separated by colons and ending in a newline. Every native method below has one matching
		// entry, and its signature must match the Java parameters exactly.
		__md_methods = 
			"n_onReceive:(IZ[Ljava/lang/Object;)V:GetOnReceive_IZarrayLjava_lang_Object_Handler:Com.Kct.Command.IReceiveListenerInvoker, Fundo.Commands\n" +
			"n_onCommand_d2a:([B)V:GetOnCommand_d2a_arrayBHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectDevice:(Landroid/bluetooth/BluetoothDevice;)V:GetOnConnectDevice_Landroid_bluetooth_BluetoothDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectState:(II)V:GetOnConnectState_IIHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onScanDevice:(Lcom/valbelia/bluetooth/bean/BluetoothLeDevice;)V:GetOnScanDevice_Lcom_valbelia_bluetooth_bean_BluetoothLeDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN01FirmwareService, SmartWatch.Droid", SN01FirmwareService.class, __md_methods);
	}


	public SN01FirmwareService ()
	{
		super ();
		// A subclass fails this check and skips activation here, so it depends on its own
		// registration. The empty signature string selects the parameterless managed constructor.
		if (getClass () == SN01FirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN01FirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onReceive (int p0, boolean p1, java.lang.Object[] p2)
	{
		n_onReceive (p0, p1, p2);
	}

	private native void n_onReceive (int p0, boolean p1, java.lang.Object[] p2);


	@Override
	public void onCommand_d2a (byte[] p0)
	{
		n_onCommand_d2a (p0);
	}

	private native void n_onCommand_d2a (byte[] p0);


	@Override
	public void onConnectDevice (android.bluetooth.BluetoothDevice p0)
	{
		n_onConnectDevice (p0);
	}

	private native void n_onConnectDevice (android.bluetooth.BluetoothDevice p0);


	@Override
	public void onConnectState (int p0, int p1)
	{
		n_onConnectState (p0, p1);
	}

	private native void n_onConnectState (int p0, int p1);


	@Override
	public void onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0)
	{
		n_onScanDevice (p0);
	}

	private native void n_onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives a reference keeps a
		// null field, which monodroidClearReferences allows for.
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	@Override
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
