/*
 * Receives the bracelet SDK's scan and connection callbacks and passes each one unchanged to a
 * native method backed by a managed .NET peer through the Mono runtime. The static block registers
 * those natives when the class is initialised. The constructor then activates the managed
 * counterpart, and refList keeps Java objects reachable for the peer.
 */
package garrivia;

public class ZhouhaiBluetoothService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.zjw.zhbraceletsdk.linstener.ScannerListener,
		com.zjw.zhbraceletsdk.linstener.ConnectorListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-separated entry names a native method, its JNI signature, the managed
		// handler behind it and the managed type that declares the interface callback.
		__md_methods = 
			"n_onScan:(Lcom/zjw/zhbraceletsdk/bean/BleDeviceWrapper;)V:GetOnScan_Lcom_zjw_zhbraceletsdk_bean_BleDeviceWrapper_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IScannerListenerInvoker, zhbracelet_sdk\n" +
			"n_onConnect:()V:GetOnConnectHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"n_onConnectFailed:()V:GetOnConnectFailedHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"n_onDisconnect:()V:GetOnDisconnectHandler:Com.Zjw.Zhbraceletsdk.Linstener.IConnectorListenerInvoker, zhbracelet_sdk\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Zhouhai.ZhouhaiBluetoothService, SmartWatch.Droid", ZhouhaiBluetoothService.class, __md_methods);
	}


	public ZhouhaiBluetoothService ()
	{
		super ();
		// Only direct instances activate the managed peer here, because subclass instances fail
		// this exact-class test.
		if (getClass () == ZhouhaiBluetoothService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Zhouhai.ZhouhaiBluetoothService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onScan (com.zjw.zhbraceletsdk.bean.BleDeviceWrapper wrapper)
	{
		n_onScan (wrapper);
	}

	private native void n_onScan (com.zjw.zhbraceletsdk.bean.BleDeviceWrapper wrapper);


	public void onConnect ()
	{
		n_onConnect ();
	}

	private native void n_onConnect ();


	public void onConnectFailed ()
	{
		n_onConnectFailed ();
	}

	private native void n_onConnectFailed ();


	public void onDisconnect ()
	{
		n_onDisconnect ();
	}

	private native void n_onDisconnect ();

	private java.util.ArrayList refList;
	/**
	 * The list is created on the first add, so peers that never store references allocate nothing.
	 */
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
