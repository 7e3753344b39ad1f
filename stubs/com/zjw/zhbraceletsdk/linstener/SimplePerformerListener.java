/* Stand-in for the zjw bracelet SDK: SimplePerformerListener, a PerformerListener that ignores every response. */
package com.zjw.zhbraceletsdk.linstener;

public class SimplePerformerListener implements PerformerListener {
	public void onResponseComplete() {}
	public void onResponseDeviceInfo(com.zjw.zhbraceletsdk.bean.DeviceInfo info) {}
	public void onResponseEcgInfo(com.zjw.zhbraceletsdk.bean.EcgInfo info) {}
	public void onResponseFindPhone() {}
	public void onResponseHeartInfo(com.zjw.zhbraceletsdk.bean.HeartInfo info) {}
	public void onResponseMotionInfo(com.zjw.zhbraceletsdk.bean.MotionInfo info) {}
	public void onResponseOffLineEnd() {}
	public void onResponseOffLineInfo(com.zjw.zhbraceletsdk.bean.OffLineEcgInfo info) {}
	public void onResponseOffLineStart() {}
	public void onResponseOffMotionModleInfo(java.util.List list) {}
	public void onResponsePhoto() {}
	public void onResponsePoHeartInfo(com.zjw.zhbraceletsdk.bean.PoHeartInfo info) {}
	public void onResponsePpgInfo(com.zjw.zhbraceletsdk.bean.PpgInfo info) {}
	public void onResponseSleepInfo(com.zjw.zhbraceletsdk.bean.SleepInfo info) {}
	public void onResponseWoHeartInfo(com.zjw.zhbraceletsdk.bean.WoHeartInfo info) {}
}
