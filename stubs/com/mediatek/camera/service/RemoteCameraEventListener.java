/* Stand-in for the MediaTek wearable SDK: RemoteCameraEventListener as its callers in this project use it. */
package com.mediatek.camera.service;

public interface RemoteCameraEventListener {
	void notifyRemoteCameraEvent(int p0);
}
