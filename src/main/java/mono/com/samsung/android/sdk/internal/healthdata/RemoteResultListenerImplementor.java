/*
 * Forwards a remote result callback, made up of an int and a base result, to a managed listener
 * through the Mono for Android runtime. It follows the same pattern as the other listener bridges:
 * register when the class loads, activate the peer on construction, and forward each call to
 * native code.
 */
package mono.com.samsung.android.sdk.internal.healthdata;

public class RemoteResultListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.samsung.android.sdk.internal.healthdata.RemoteResultListener
{
	public static final String __md_methods;
	static {
		// The signature reads as an int and a BaseResult with a void return. The $ marks the
		// nested class in JNI form.
		__md_methods = 
			"n_onReceiveHealthResult:(ILcom/samsung/android/sdk/healthdata/HealthResultHolder$BaseResult;)V:GetOnReceiveHealthResult_ILcom_samsung_android_sdk_healthdata_HealthResultHolder_BaseResult_Handler:Com.Samsung.Android.Sdk.Internal.Healthdata.IRemoteResultListenerInvoker, SamsungHealth\n" +
			"";
		mono.android.Runtime.register ("Com.Samsung.Android.Sdk.Internal.Healthdata.IRemoteResultListenerImplementor, SamsungHealth", RemoteResultListenerImplementor.class, __md_methods);
	}


	public RemoteResultListenerImplementor ()
	{
		super ();
		if (getClass () == RemoteResultListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Samsung.Android.Sdk.Internal.Healthdata.IRemoteResultListenerImplementor, SamsungHealth", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Both arguments pass through unchanged, and no check is made here on the int or for a null
	 * result.
	 */
	public void onReceiveHealthResult (int p0, com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p1)
	{
		n_onReceiveHealthResult (p0, p1);
	}

	private native void n_onReceiveHealthResult (int p0, com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p1);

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
