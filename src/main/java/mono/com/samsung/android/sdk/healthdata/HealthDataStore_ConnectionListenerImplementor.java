/*
 * Forwards a health data store's connection events from Java to a managed listener through the
 * Mono for Android runtime: connected, failed with an error result, and disconnected. The static
 * block registers the class and its three-entry method table once, when the class loads. The
 * constructor activates the managed peer only for this exact class. Each callback hands off to its
 * native counterpart in a single line.
 */
package mono.com.samsung.android.sdk.healthdata;

public class HealthDataStore_ConnectionListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.samsung.android.sdk.healthdata.HealthDataStore.ConnectionListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onConnected:()V:GetOnConnectedHandler:Com.Samsung.Android.Sdk.Healthdata.HealthDataStore/IConnectionListenerInvoker, SamsungHealth\n" +
			"n_onConnectionFailed:(Lcom/samsung/android/sdk/healthdata/HealthConnectionErrorResult;)V:GetOnConnectionFailed_Lcom_samsung_android_sdk_healthdata_HealthConnectionErrorResult_Handler:Com.Samsung.Android.Sdk.Healthdata.HealthDataStore/IConnectionListenerInvoker, SamsungHealth\n" +
			"n_onDisconnected:()V:GetOnDisconnectedHandler:Com.Samsung.Android.Sdk.Healthdata.HealthDataStore/IConnectionListenerInvoker, SamsungHealth\n" +
			"";
		mono.android.Runtime.register ("Com.Samsung.Android.Sdk.Healthdata.HealthDataStore+IConnectionListenerImplementor, SamsungHealth", HealthDataStore_ConnectionListenerImplementor.class, __md_methods);
	}


	public HealthDataStore_ConnectionListenerImplementor ()
	{
		super ();
		// Comparing the runtime class skips activation when a subclass runs this constructor, so
		// this type's managed peer is not created for a subclass instance.
		if (getClass () == HealthDataStore_ConnectionListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Samsung.Android.Sdk.Healthdata.HealthDataStore+IConnectionListenerImplementor, SamsungHealth", "", this, new java.lang.Object[] {  });
	}


	public void onConnected ()
	{
		n_onConnected ();
	}

	private native void n_onConnected ();


	public void onConnectionFailed (com.samsung.android.sdk.healthdata.HealthConnectionErrorResult p0)
	{
		n_onConnectionFailed (p0);
	}

	private native void n_onConnectionFailed (com.samsung.android.sdk.healthdata.HealthConnectionErrorResult p0);


	public void onDisconnected ()
	{
		n_onDisconnected ();
	}

	private native void n_onDisconnected ();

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
