/*
 * Implements the DFU progress, connect and receive listener interfaces of a Bluetooth library and
 * forwards every callback, with its arguments unchanged, to a native method bound to the managed
 * firmware service type. The static block registers all eighteen native methods before any
 * instance is used, and the constructor then creates the managed peer. None of the callbacks
 * decides anything in Java: what happens on each event is left to the managed side. The reference
 * list keeps Java objects reachable for as long as managed code holds them.
 */
package belnotia;

public class SN41FirmwareService
	implements
		mono.android.IGCUserPeer,
		com.valbelia.bluetooth.callback.IDFUProgressCallback,
		com.valbelia.bluetooth.callback.IConnectListener,
		com.valbelia.command.IReceiveListener
{
	public static final String __md_methods;
	static {
		// Entries are grouped by the invoker type that declares them: thirteen from the DFU
		// progress interface, four from the connect listener and one from the receive listener.
		// Each JNI signature must match its Java method, for example (Ljava/lang/String;IFFII)V
		// for onProgressChanged.
		__md_methods = 
			"n_onDeviceConnected:(Ljava/lang/String;)V:GetOnDeviceConnected_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDeviceConnecting:(Ljava/lang/String;)V:GetOnDeviceConnecting_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDeviceDisconnected:(Ljava/lang/String;)V:GetOnDeviceDisconnected_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDeviceDisconnecting:(Ljava/lang/String;)V:GetOnDeviceDisconnecting_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDfuAborted:(Ljava/lang/String;)V:GetOnDfuAborted_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDfuCompleted:(Ljava/lang/String;)V:GetOnDfuCompleted_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDfuModeAddress:(Ljava/lang/String;Ljava/lang/String;)V:GetOnDfuModeAddress_Ljava_lang_String_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDfuProcessStarted:(Ljava/lang/String;)V:GetOnDfuProcessStarted_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onDfuProcessStarting:(Ljava/lang/String;)V:GetOnDfuProcessStarting_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onEnablingDfuMode:(Ljava/lang/String;)V:GetOnEnablingDfuMode_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onError:(Ljava/lang/String;IILjava/lang/String;)V:GetOnError_Ljava_lang_String_IILjava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onFirmwareValidating:(Ljava/lang/String;)V:GetOnFirmwareValidating_Ljava_lang_String_Handler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onProgressChanged:(Ljava/lang/String;IFFII)V:GetOnProgressChanged_Ljava_lang_String_IFFIIHandler:Com.Kct.Bluetooth.Callback.IDFUProgressCallbackInvoker, Fundo\n" +
			"n_onCommand_d2a:([B)V:GetOnCommand_d2a_arrayBHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectDevice:(Landroid/bluetooth/BluetoothDevice;)V:GetOnConnectDevice_Landroid_bluetooth_BluetoothDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onConnectState:(II)V:GetOnConnectState_IIHandler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onScanDevice:(Lcom/valbelia/bluetooth/bean/BluetoothLeDevice;)V:GetOnScanDevice_Lcom_valbelia_bluetooth_bean_BluetoothLeDevice_Handler:Com.Kct.Bluetooth.Callback.IConnectListenerInvoker, Fundo\n" +
			"n_onReceive:(IZ[Ljava/lang/Object;)V:GetOnReceive_IZarrayLjava_lang_Object_Handler:Com.Kct.Command.IReceiveListenerInvoker, Fundo.Commands\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN41FirmwareService, SmartWatch.Droid", SN41FirmwareService.class, __md_methods);
	}


	public SN41FirmwareService ()
	{
		super ();
		// Activation runs only for an exact instance, so a subclass does not create a second peer
		// under this type name. The empty signature selects the parameterless managed constructor.
		if (getClass () == SN41FirmwareService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Firmware.SN41FirmwareService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	@Override
	public void onDeviceConnected (java.lang.String p0)
	{
		// The string argument is passed through as it arrives, including null. The same holds for
		// the other single-string DFU callbacks below.
		n_onDeviceConnected (p0);
	}

	private native void n_onDeviceConnected (java.lang.String p0);


	@Override
	public void onDeviceConnecting (java.lang.String p0)
	{
		n_onDeviceConnecting (p0);
	}

	private native void n_onDeviceConnecting (java.lang.String p0);


	@Override
	public void onDeviceDisconnected (java.lang.String p0)
	{
		n_onDeviceDisconnected (p0);
	}

	private native void n_onDeviceDisconnected (java.lang.String p0);


	@Override
	public void onDeviceDisconnecting (java.lang.String p0)
	{
		n_onDeviceDisconnecting (p0);
	}

	private native void n_onDeviceDisconnecting (java.lang.String p0);


	@Override
	public void onDfuAborted (java.lang.String p0)
	{
		// The abort and completion callbacks end the same way: they pass the string on and return.
		n_onDfuAborted (p0);
	}

	private native void n_onDfuAborted (java.lang.String p0);


	@Override
	public void onDfuCompleted (java.lang.String p0)
	{
		n_onDfuCompleted (p0);
	}

	private native void n_onDfuCompleted (java.lang.String p0);


	@Override
	public void onDfuModeAddress (java.lang.String p0, java.lang.String p1)
	{
		// The only DFU callback with two strings. They keep their order, matching
		// (Ljava/lang/String;Ljava/lang/String;)V in the registration.
		n_onDfuModeAddress (p0, p1);
	}

	private native void n_onDfuModeAddress (java.lang.String p0, java.lang.String p1);


	@Override
	public void onDfuProcessStarted (java.lang.String p0)
	{
		n_onDfuProcessStarted (p0);
	}

	private native void n_onDfuProcessStarted (java.lang.String p0);


	@Override
	public void onDfuProcessStarting (java.lang.String p0)
	{
		n_onDfuProcessStarting (p0);
	}

	private native void n_onDfuProcessStarting (java.lang.String p0);


	@Override
	public void onEnablingDfuMode (java.lang.String p0)
	{
		n_onEnablingDfuMode (p0);
	}

	private native void n_onEnablingDfuMode (java.lang.String p0);


	@Override
	public void onError (java.lang.String p0, int p1, int p2, java.lang.String p3)
	{
		// The arguments keep the order string, int, int, string, matching the registered signature
		// (Ljava/lang/String;IILjava/lang/String;)V. Swapping the two ints or the two strings here
		// would silently mix them up in managed code.
		n_onError (p0, p1, p2, p3);
	}

	private native void n_onError (java.lang.String p0, int p1, int p2, java.lang.String p3);


	@Override
	public void onFirmwareValidating (java.lang.String p0)
	{
		n_onFirmwareValidating (p0);
	}

	private native void n_onFirmwareValidating (java.lang.String p0);


	@Override
	public void onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5)
	{
		// The six values keep their declared order (String, int, float, float, int, int) to match
		// (Ljava/lang/String;IFFII)V. Reordering either the parameters or the registration entry
		// breaks the binding.
		n_onProgressChanged (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5);


	@Override
	public void onCommand_d2a (byte[] p0)
	{
		// The same byte array reference reaches the native call. No length or null check is done
		// in Java.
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
		// Both ints are forwarded in order, matching the (II)V entry registered under the connect
		// listener invoker.
		n_onConnectState (p0, p1);
	}

	private native void n_onConnectState (int p0, int p1);


	@Override
	public void onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0)
	{
		n_onScanDevice (p0);
	}

	private native void n_onScanDevice (com.valbelia.bluetooth.bean.BluetoothLeDevice p0);


	@Override
	public void onReceive (int p0, boolean p1, java.lang.Object[] p2)
	{
		// Unlike the connect callbacks, this one is registered under the receive listener's
		// invoker type, with signature (IZ[Ljava/lang/Object;)V.
		n_onReceive (p0, p1, p2);
	}

	private native void n_onReceive (int p0, boolean p1, java.lang.Object[] p2);

	private java.util.ArrayList refList;
	@Override
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add. monodroidClearReferences checks for null because a
		// peer may never receive a reference.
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
