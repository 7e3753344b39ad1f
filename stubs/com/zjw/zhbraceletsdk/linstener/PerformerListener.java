/* Stand-in for the zjw bracelet SDK: PerformerListener as its callers in this project use it. */
package com.zjw.zhbraceletsdk.linstener;

public interface PerformerListener {
	void onResponseComplete();
	void onResponseDeviceInfo(com.zjw.zhbraceletsdk.bean.DeviceInfo info);
	void onResponseEcgInfo(com.zjw.zhbraceletsdk.bean.EcgInfo info);
	void onResponseFindPhone();
	void onResponseHeartInfo(com.zjw.zhbraceletsdk.bean.HeartInfo info);
	void onResponseMotionInfo(com.zjw.zhbraceletsdk.bean.MotionInfo info);
	void onResponseOffLineEnd();
	void onResponseOffLineInfo(com.zjw.zhbraceletsdk.bean.OffLineEcgInfo info);
	void onResponseOffLineStart();
	void onResponseOffMotionModleInfo(java.util.List list);
	void onResponsePhoto();
	void onResponsePoHeartInfo(com.zjw.zhbraceletsdk.bean.PoHeartInfo info);
	void onResponsePpgInfo(com.zjw.zhbraceletsdk.bean.PpgInfo info);
	void onResponseSleepInfo(com.zjw.zhbraceletsdk.bean.SleepInfo info);
	void onResponseWoHeartInfo(com.zjw.zhbraceletsdk.bean.WoHeartInfo info);
}
