/*
 * Relays the drag, fling and scale gesture callbacks from Java to a managed .NET listener through
 * the Mono for Android runtime. When the class loads, it registers itself with its managed type
 * and a method table. Building an instance activates the managed peer. Each public callback passes
 * its floats unchanged to a native method bound by that table. The reference list keeps added
 * objects reachable from Java until it is cleared.
 */
package mono.com.oginotihiro.cropview.gestures;

public class OnGestureListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.oginotihiro.cropview.gestures.OnGestureListener
{
	public static final String __md_methods;
	static {
		// Each entry holds four colon-separated fields: the native name, the JNI signature, the
		// handler getter and the managed invoker type, and each entry ends with a newline. For
		// example, (FF)V means two floats and a void return.
		__md_methods = 
			"n_onDrag:(FF)V:GetOnDrag_FFHandler:Com.Oginotihiro.Cropview.Gestures.IOnGestureListenerInvoker, CropMe\n" +
			"n_onFling:(FFFF)V:GetOnFling_FFFFHandler:Com.Oginotihiro.Cropview.Gestures.IOnGestureListenerInvoker, CropMe\n" +
			"n_onScale:(FFF)V:GetOnScale_FFFHandler:Com.Oginotihiro.Cropview.Gestures.IOnGestureListenerInvoker, CropMe\n" +
			"";
		mono.android.Runtime.register ("Com.Oginotihiro.Cropview.Gestures.IOnGestureListenerImplementor, CropMe", OnGestureListenerImplementor.class, __md_methods);
	}


	public OnGestureListenerImplementor ()
	{
		super ();
		if (getClass () == OnGestureListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Oginotihiro.Cropview.Gestures.IOnGestureListenerImplementor, CropMe", "", this, new java.lang.Object[] {  });
	}


	public void onDrag (float p0, float p1)
	{
		n_onDrag (p0, p1);
	}

	private native void n_onDrag (float p0, float p1);


	public void onFling (float p0, float p1, float p2, float p3)
	{
		n_onFling (p0, p1, p2, p3);
	}

	private native void n_onFling (float p0, float p1, float p2, float p3);


	public void onScale (float p0, float p1, float p2)
	{
		n_onScale (p0, p1, p2);
	}

	private native void n_onScale (float p0, float p1, float p2);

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
