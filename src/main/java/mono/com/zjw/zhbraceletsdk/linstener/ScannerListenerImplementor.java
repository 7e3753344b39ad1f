/*
 * Lets Java code report each BLE device scan result to a managed .NET listener. The static block
 * binds onScan's native twin to its managed handler, the constructor creates the managed peer, and
 * onScan forwards each wrapper unchanged, null included.
 */
package mono.com.zjw.zhbraceletsdk.linstener;

public class ScannerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.zjw.zhbraceletsdk.linstener.ScannerListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onScan:(Lcom/zjw/zhbraceletsdk/bean/BleDeviceWrapper;)V:GetOnScan_Lcom_zjw_zhbraceletsdk_bean_BleDeviceWrapper_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IScannerListenerInvoker, zhbracelet_sdk\n";
		mono.android.Runtime.register ("Com.Zjw.Zhbraceletsdk.Linstener.IScannerListenerImplementor, zhbracelet_sdk", ScannerListenerImplementor.class, __md_methods);
	}
	
	
	public ScannerListenerImplementor ()
	{
		super ();
		if (getClass () == ScannerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Zjw.Zhbraceletsdk.Linstener.IScannerListenerImplementor, zhbracelet_sdk", "", this, new java.lang.Object[] {  });
	}
	

	public void onScan (com.zjw.zhbraceletsdk.bean.BleDeviceWrapper wrapper)
	{
		n_onScan (wrapper);
	}

	private native void n_onScan (com.zjw.zhbraceletsdk.bean.BleDeviceWrapper wrapper);

	/**
	 * This is the same lazily created reference list as in the performer listener. Objects the
	 * runtime adds stay reachable through this peer until they are cleared.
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
