/*
 * Passes a health result holder's single onResult callback, which carries a base result, to a
 * managed listener through the Mono for Android runtime. The one-entry method table is registered
 * when the class loads, and the managed peer is activated on construction.
 */
package mono.com.samsung.android.sdk.healthdata;

public class HealthResultHolder_ResultListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.samsung.android.sdk.healthdata.HealthResultHolder.ResultListener
{
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onResult:(Lcom/samsung/android/sdk/healthdata/HealthResultHolder$BaseResult;)V:GetOnResult_Lcom_samsung_android_sdk_healthdata_HealthResultHolder_BaseResult_Handler:Com.Samsung.Android.Sdk.Healthdata.IHealthResultHolderResultListenerInvoker, SamsungHealth\n" +
			"";
		mono.android.Runtime.register ("Com.Samsung.Android.Sdk.Healthdata.IHealthResultHolderResultListenerImplementor, SamsungHealth", HealthResultHolder_ResultListenerImplementor.class, __md_methods);
	}


	public HealthResultHolder_ResultListenerImplementor ()
	{
		super ();
		if (getClass () == HealthResultHolder_ResultListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Samsung.Android.Sdk.Healthdata.IHealthResultHolderResultListenerImplementor, SamsungHealth", "", this, new java.lang.Object[] {  });
	}


	public void onResult (com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p0)
	{
		n_onResult (p0);
	}

	private native void n_onResult (com.samsung.android.sdk.healthdata.HealthResultHolder.BaseResult p0);

	/**
	 * Holds strong Java references added through monodroidAddReference, so those objects stay
	 * reachable while this object lives. The list is created on the first add, and
	 * monodroidClearReferences empties it but does not discard it.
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
