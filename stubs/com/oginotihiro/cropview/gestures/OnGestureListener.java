/* Stand-in for the CropView library: OnGestureListener as its callers in this project use it. */
package com.oginotihiro.cropview.gestures;

public interface OnGestureListener {
	void onDrag(float p0, float p1);
	void onFling(float p0, float p1, float p2, float p3);
	void onScale(float p0, float p1, float p2);
}
