/*
 * Subclasses the bracelet SDK's listener adapter so that each device response is forwarded with
 * its argument to a native method implemented by a managed peer. The responses are device info,
 * motion, sleep, heart, ECG, PPG, offline records, find-phone and photo requests, and completion.
 * The static block registers every native with the Mono runtime when the class is first
 * initialised. Each override adds no logic of its own: it relays its argument as received and
 * returns nothing, so all handling lives in the managed peer.
 */
package garrivia;

public class ZhouhaiCommandService
	extends com.zjw.zhbraceletsdk.linstener.SimplePerformerListener
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each entry pairs a native method with its JNI signature and managed handler, and the
		// fifteen entries match the fifteen overrides below one for one.
		__md_methods = 
			"n_onResponseDeviceInfo:(Lcom/zjw/zhbraceletsdk/bean/DeviceInfo;)V:GetOnResponseDeviceInfo_Lcom_zjw_zhbraceletsdk_bean_DeviceInfo_Handler\n" +
			"n_onResponseOffMotionModleInfo:(Ljava/util/List;)V:GetOnResponseOffMotionModleInfo_Ljava_util_List_Handler\n" +
			"n_onResponseMotionInfo:(Lcom/zjw/zhbraceletsdk/bean/MotionInfo;)V:GetOnResponseMotionInfo_Lcom_zjw_zhbraceletsdk_bean_MotionInfo_Handler\n" +
			"n_onResponseFindPhone:()V:GetOnResponseFindPhoneHandler\n" +
			"n_onResponseSleepInfo:(Lcom/zjw/zhbraceletsdk/bean/SleepInfo;)V:GetOnResponseSleepInfo_Lcom_zjw_zhbraceletsdk_bean_SleepInfo_Handler\n" +
			"n_onResponsePoHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/PoHeartInfo;)V:GetOnResponsePoHeartInfo_Lcom_zjw_zhbraceletsdk_bean_PoHeartInfo_Handler\n" +
			"n_onResponsePpgInfo:(Lcom/zjw/zhbraceletsdk/bean/PpgInfo;)V:GetOnResponsePpgInfo_Lcom_zjw_zhbraceletsdk_bean_PpgInfo_Handler\n" +
			"n_onResponseComplete:()V:GetOnResponseCompleteHandler\n" +
			"n_onResponseEcgInfo:(Lcom/zjw/zhbraceletsdk/bean/EcgInfo;)V:GetOnResponseEcgInfo_Lcom_zjw_zhbraceletsdk_bean_EcgInfo_Handler\n" +
			"n_onResponseHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/HeartInfo;)V:GetOnResponseHeartInfo_Lcom_zjw_zhbraceletsdk_bean_HeartInfo_Handler\n" +
			"n_onResponseOffLineEnd:()V:GetOnResponseOffLineEndHandler\n" +
			"n_onResponseOffLineInfo:(Lcom/zjw/zhbraceletsdk/bean/OffLineEcgInfo;)V:GetOnResponseOffLineInfo_Lcom_zjw_zhbraceletsdk_bean_OffLineEcgInfo_Handler\n" +
			"n_onResponseOffLineStart:()V:GetOnResponseOffLineStartHandler\n" +
			"n_onResponsePhoto:()V:GetOnResponsePhotoHandler\n" +
			"n_onResponseWoHeartInfo:(Lcom/zjw/zhbraceletsdk/bean/WoHeartInfo;)V:GetOnResponseWoHeartInfo_Lcom_zjw_zhbraceletsdk_bean_WoHeartInfo_Handler\n" +
			"";
		// Binds the listed natives to the managed type named here, whose assembly follows the
		// comma. Until this runs, no n_ method can be called.
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Zhouhai.ZhouhaiCommandService, SmartWatch.Droid", ZhouhaiCommandService.class, __md_methods);
	}


	public ZhouhaiCommandService ()
	{
		super ();
		// This step is skipped while a subclass is being constructed, so only direct instances
		// activate the managed peer here.
		if (getClass () == ZhouhaiCommandService.class)
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Zhouhai.ZhouhaiCommandService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
	}


	public void onResponseDeviceInfo (com.zjw.zhbraceletsdk.bean.DeviceInfo info)
	{
		n_onResponseDeviceInfo (info);
	}

	private native void n_onResponseDeviceInfo (com.zjw.zhbraceletsdk.bean.DeviceInfo info);


	/**
	 * The list arrives as a raw List, and its elements are passed on with whatever type the SDK
	 * put in them.
	 */
	public void onResponseOffMotionModleInfo (java.util.List list)
	{
		n_onResponseOffMotionModleInfo (list);
	}

	private native void n_onResponseOffMotionModleInfo (java.util.List list);


	public void onResponseMotionInfo (com.zjw.zhbraceletsdk.bean.MotionInfo info)
	{
		n_onResponseMotionInfo (info);
	}

	private native void n_onResponseMotionInfo (com.zjw.zhbraceletsdk.bean.MotionInfo info);


	/**
	 * This callback carries no data, so the managed side learns only that the request occurred.
	 */
	public void onResponseFindPhone ()
	{
		n_onResponseFindPhone ();
	}

	private native void n_onResponseFindPhone ();


	public void onResponseSleepInfo (com.zjw.zhbraceletsdk.bean.SleepInfo info)
	{
		n_onResponseSleepInfo (info);
	}

	private native void n_onResponseSleepInfo (com.zjw.zhbraceletsdk.bean.SleepInfo info);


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


	public void onResponseComplete ()
	{
		n_onResponseComplete ();
	}

	private native void n_onResponseComplete ();


	public void onResponseEcgInfo (com.zjw.zhbraceletsdk.bean.EcgInfo info)
	{
		n_onResponseEcgInfo (info);
	}

	private native void n_onResponseEcgInfo (com.zjw.zhbraceletsdk.bean.EcgInfo info);


	public void onResponseHeartInfo (com.zjw.zhbraceletsdk.bean.HeartInfo info)
	{
		n_onResponseHeartInfo (info);
	}

	private native void n_onResponseHeartInfo (com.zjw.zhbraceletsdk.bean.HeartInfo info);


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


	/**
	 * Offline start, offline info and offline end arrive as separate callbacks. This class keeps
	 * no state between them, so the managed peer sees each one exactly as the SDK makes the call.
	 */
	public void onResponseOffLineStart ()
	{
		n_onResponseOffLineStart ();
	}

	private native void n_onResponseOffLineStart ();


	public void onResponsePhoto ()
	{
		n_onResponsePhoto ();
	}

	private native void n_onResponsePhoto ();


	public void onResponseWoHeartInfo (com.zjw.zhbraceletsdk.bean.WoHeartInfo info)
	{
		n_onResponseWoHeartInfo (info);
	}

	private native void n_onResponseWoHeartInfo (com.zjw.zhbraceletsdk.bean.WoHeartInfo info);

	/**
	 * Holds Java references added for the managed peer, keeping those objects reachable for as
	 * long as this wrapper is reachable.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		// Duplicates are not checked, so the same object added twice is stored twice.
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated for later adds. If nothing was ever added, this does
	 * nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
