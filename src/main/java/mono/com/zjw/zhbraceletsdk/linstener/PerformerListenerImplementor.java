/*
 * Lets Java code that expects a bracelet SDK PerformerListener deliver its callbacks into a
 * managed .NET object through the Mono Android runtime. A static block registers this class with
 * the runtime, along with a table that maps each native method to a managed handler, so the
 * natives are bound before any instance is built. Each public callback forwards its argument
 * unchanged to a matching private native method, which the runtime routes to the managed peer
 * created in the constructor. The reference list methods let the runtime's garbage-collection
 * bridge keep other Java objects reachable through this peer.
 */
package mono.com.zjw.zhbraceletsdk.linstener;

public class PerformerListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.zjw.zhbraceletsdk.linstener.PerformerListener
{
	/**
	 * Holds one newline-terminated entry per callback: the native method name, its JNI signature,
	 * the managed handler getter, and the managed invoker type with its assembly. Adding a
	 * callback needs a matching entry here, or its native method stays unbound.
	 */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResponseComplete:()V:GetOnResponseCompleteHandler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseDeviceInfo:(Lcom/zjw/zhbraceletsdk/bean/DeviceInfo;)V:GetOnResponseDeviceInfo_Lcom_zjw_zhbraceletsdk_bean_DeviceInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseEcgInfo:(Lcom/zjw/zhbraceletsdk/bean/EcgInfo;)V:GetOnResponseEcgInfo_Lcom_zjw_zhbraceletsdk_bean_EcgInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseFindPhone:()V:GetOnResponseFindPhoneHandler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/HeartInfo;)V:GetOnResponseHeartInfo_Lcom_zjw_zhbraceletsdk_bean_HeartInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseMotionInfo:(Lcom/zjw/zhbraceletsdk/bean/MotionInfo;)V:GetOnResponseMotionInfo_Lcom_zjw_zhbraceletsdk_bean_MotionInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseOffLineEnd:()V:GetOnResponseOffLineEndHandler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseOffLineInfo:(Lcom/zjw/zhbraceletsdk/bean/OffLineEcgInfo;)V:GetOnResponseOffLineInfo_Lcom_zjw_zhbraceletsdk_bean_OffLineEcgInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseOffLineStart:()V:GetOnResponseOffLineStartHandler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseOffMotionModleInfo:(Ljava/util/List;)V:GetOnResponseOffMotionModleInfo_Ljava_util_List_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponsePhoto:()V:GetOnResponsePhotoHandler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponsePoHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/PoHeartInfo;)V:GetOnResponsePoHeartInfo_Lcom_zjw_zhbraceletsdk_bean_PoHeartInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponsePpgInfo:(Lcom/zjw/zhbraceletsdk/bean/PpgInfo;)V:GetOnResponsePpgInfo_Lcom_zjw_zhbraceletsdk_bean_PpgInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseSleepInfo:(Lcom/zjw/zhbraceletsdk/bean/SleepInfo;)V:GetOnResponseSleepInfo_Lcom_zjw_zhbraceletsdk_bean_SleepInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n" +
			"n_onResponseWoHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/WoHeartInfo;)V:GetOnResponseWoHeartInfo_Lcom_zjw_zhbraceletsdk_bean_WoHeartInfo_Handler:Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerInvoker, zhbracelet_sdk\n";
		// Runs once, at class initialization, and ties this Java class to the named managed type
		// so that every native method listed in the table resolves.
		mono.android.Runtime.register ("Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerImplementor, zhbracelet_sdk", PerformerListenerImplementor.class, __md_methods);
	}
	
	
	public PerformerListenerImplementor ()
	{
		super ();
		// Only an instance of exactly this class activates its managed peer here. For a subclass
		// the check fails, and this constructor activates nothing.
		if (getClass () == PerformerListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Zjw.Zhbraceletsdk.Linstener.IPerformerListenerImplementor, zhbracelet_sdk", "", this, new java.lang.Object[] {  });
	}
	

	/**
	 * Each public callback below does no work of its own. It calls its native twin, whose body is
	 * the managed handler named in the method table.
	 */
	public void onResponseComplete ()
	{
		n_onResponseComplete ();
	}

	private native void n_onResponseComplete ();


	/**
	 * There is no null check on the way through, so a null info arrives at the managed handler as
	 * null.
	 */
	public void onResponseDeviceInfo (com.zjw.zhbraceletsdk.bean.DeviceInfo info)
	{
		n_onResponseDeviceInfo (info);
	}

	private native void n_onResponseDeviceInfo (com.zjw.zhbraceletsdk.bean.DeviceInfo info);


	public void onResponseEcgInfo (com.zjw.zhbraceletsdk.bean.EcgInfo info)
	{
		n_onResponseEcgInfo (info);
	}

	private native void n_onResponseEcgInfo (com.zjw.zhbraceletsdk.bean.EcgInfo info);


	public void onResponseFindPhone ()
	{
		n_onResponseFindPhone ();
	}

	private native void n_onResponseFindPhone ();


	public void onResponseHeartInfo (com.zjw.zhbraceletsdk.bean.HeartInfo info)
	{
		n_onResponseHeartInfo (info);
	}

	private native void n_onResponseHeartInfo (com.zjw.zhbraceletsdk.bean.HeartInfo info);


	public void onResponseMotionInfo (com.zjw.zhbraceletsdk.bean.MotionInfo info)
	{
		n_onResponseMotionInfo (info);
	}

	private native void n_onResponseMotionInfo (com.zjw.zhbraceletsdk.bean.MotionInfo info);


	public void onResponseOffLineEnd ()
	{
		n_onResponseOffLineEnd ();
	}

	private native void n_onResponseOffLineEnd ();


	public void onResponseOffLineInfo (com.zjw.zhbraceletsdk.bean.OffLineEcgInfo info)
	{
		n_onResponseOffLineInfo (info);
	}

	private native void n_onResponseOffLineInfo (com.zjw.zhbraceletsdk.bean.OffLineEcgInfo info);


	public void onResponseOffLineStart ()
	{
		n_onResponseOffLineStart ();
	}

	private native void n_onResponseOffLineStart ();


	/**
	 * The list is a raw java.util.List, so nothing here checks what kind of elements it holds
	 * before handing it on.
	 */
	public void onResponseOffMotionModleInfo (java.util.List list)
	{
		n_onResponseOffMotionModleInfo (list);
	}

	private native void n_onResponseOffMotionModleInfo (java.util.List list);


	public void onResponsePhoto ()
	{
		n_onResponsePhoto ();
	}

	private native void n_onResponsePhoto ();


	public void onResponsePoHeartInfo (com.zjw.zhbraceletsdk.bean.PoHeartInfo info)
	{
		n_onResponsePoHeartInfo (info);
	}

	private native void n_onResponsePoHeartInfo (com.zjw.zhbraceletsdk.bean.PoHeartInfo info);


	public void onResponsePpgInfo (com.zjw.zhbraceletsdk.bean.PpgInfo info)
	{
		n_onResponsePpgInfo (info);
	}

	private native void n_onResponsePpgInfo (com.zjw.zhbraceletsdk.bean.PpgInfo info);


	public void onResponseSleepInfo (com.zjw.zhbraceletsdk.bean.SleepInfo info)
	{
		n_onResponseSleepInfo (info);
	}

	private native void n_onResponseSleepInfo (com.zjw.zhbraceletsdk.bean.SleepInfo info);


	public void onResponseWoHeartInfo (com.zjw.zhbraceletsdk.bean.WoHeartInfo info)
	{
		n_onResponseWoHeartInfo (info);
	}

	private native void n_onResponseWoHeartInfo (com.zjw.zhbraceletsdk.bean.WoHeartInfo info);

	/**
	 * Stays null until the first added reference. After that it keeps every object passed in
	 * reachable for as long as this peer is, until cleared.
	 */
	private java.util.ArrayList refList;
	/**
	 * Duplicates are stored as separate entries, because an ArrayList does no de-duplication.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated for later additions. If nothing was ever added, the
	 * list is still null and the call does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
