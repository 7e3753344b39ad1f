/*
 * Relays every DFU progress callback from the Java DfuProgressListener interface to managed code
 * through the Mono runtime. The static block registers twelve native method mappings under one
 * managed type name, and the constructor activates the managed peer for exact instances. Each
 * public callback then hands its arguments unchanged to the matching private native method.
 * refList keeps added Java objects referenced until it is cleared.
 */
package mono.no.nordicsemi.android.dfu;

public class DfuProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		no.nordicsemi.android.dfu.DfuProgressListener
{
	// Java-to-managed method table registered with the Mono runtime
	public static final String __md_methods;
	static {
		// Entries are separated by newlines, and each entry's colon-separated fields begin with
		// the native method name and its JNI signature. For example,
		// (Ljava/lang/String;IILjava/lang/String;)V for n_onError means String, int, int, String,
		// returning void.
		__md_methods = 
			"n_onDeviceConnected:(Ljava/lang/String;)V:GetOnDeviceConnected_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDeviceConnecting:(Ljava/lang/String;)V:GetOnDeviceConnecting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDeviceDisconnected:(Ljava/lang/String;)V:GetOnDeviceDisconnected_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDeviceDisconnecting:(Ljava/lang/String;)V:GetOnDeviceDisconnecting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDfuAborted:(Ljava/lang/String;)V:GetOnDfuAborted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDfuCompleted:(Ljava/lang/String;)V:GetOnDfuCompleted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDfuProcessStarted:(Ljava/lang/String;)V:GetOnDfuProcessStarted_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onDfuProcessStarting:(Ljava/lang/String;)V:GetOnDfuProcessStarting_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onEnablingDfuMode:(Ljava/lang/String;)V:GetOnEnablingDfuMode_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onError:(Ljava/lang/String;IILjava/lang/String;)V:GetOnError_Ljava_lang_String_IILjava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onFirmwareValidating:(Ljava/lang/String;)V:GetOnFirmwareValidating_Ljava_lang_String_Handler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"n_onProgressChanged:(Ljava/lang/String;IFFII)V:GetOnProgressChanged_Ljava_lang_String_IFFIIHandler:NO.Nordicsemi.Android.Dfu.IDfuProgressListenerInvoker, DfuNordic" +
			"\n" +
			"";
		// Runs once at class load, before any constructor or callback. Every native method
		// declared below needs an entry in the table with the same name and signature.
		mono.android.Runtime.register ("NO.Nordicsemi.Android.Dfu.IDfuProgressListenerImplementor, DfuNordic", DfuProgressListenerImplementor.class, __md_methods);
	}


	public DfuProgressListenerImplementor ()
	{
		super ();
		// False for subclass instances, so activation with this type name and an empty argument
		// array happens only for exact instances.
		if (getClass () == DfuProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("NO.Nordicsemi.Android.Dfu.IDfuProgressListenerImplementor, DfuNordic", "", this, new java.lang.Object[] {  });
	}

	/**
	 * Each single-String callback has this shape: the public method passes its only argument to
	 * the private native method of the same name with an n_ prefix.
	 */
	public void onDeviceConnected (java.lang.String p0)
	{
		n_onDeviceConnected (p0);
	}

	private native void n_onDeviceConnected (java.lang.String p0);


	public void onDeviceConnecting (java.lang.String p0)
	{
		n_onDeviceConnecting (p0);
	}

	private native void n_onDeviceConnecting (java.lang.String p0);


	public void onDeviceDisconnected (java.lang.String p0)
	{
		n_onDeviceDisconnected (p0);
	}

	private native void n_onDeviceDisconnected (java.lang.String p0);


	public void onDeviceDisconnecting (java.lang.String p0)
	{
		n_onDeviceDisconnecting (p0);
	}

	private native void n_onDeviceDisconnecting (java.lang.String p0);


	public void onDfuAborted (java.lang.String p0)
	{
		n_onDfuAborted (p0);
	}

	private native void n_onDfuAborted (java.lang.String p0);


	public void onDfuCompleted (java.lang.String p0)
	{
		n_onDfuCompleted (p0);
	}

	private native void n_onDfuCompleted (java.lang.String p0);


	public void onDfuProcessStarted (java.lang.String p0)
	{
		n_onDfuProcessStarted (p0);
	}

	private native void n_onDfuProcessStarted (java.lang.String p0);


	public void onDfuProcessStarting (java.lang.String p0)
	{
		n_onDfuProcessStarting (p0);
	}

	private native void n_onDfuProcessStarting (java.lang.String p0);


	public void onEnablingDfuMode (java.lang.String p0)
	{
		n_onEnablingDfuMode (p0);
	}

	private native void n_onEnablingDfuMode (java.lang.String p0);


	/**
	 * The two ints sit between the two Strings in the same order as the II in the registered
	 * signature.
	 */
	public void onError (java.lang.String p0, int p1, int p2, java.lang.String p3)
	{
		n_onError (p0, p1, p2, p3);
	}

	private native void n_onError (java.lang.String p0, int p1, int p2, java.lang.String p3);


	public void onFirmwareValidating (java.lang.String p0)
	{
		n_onFirmwareValidating (p0);
	}

	private native void n_onFirmwareValidating (java.lang.String p0);


	/**
	 * Arguments go in the order String, int, float, float, int, int to match
	 * (Ljava/lang/String;IFFII)V. Swapping the two floats or the last two ints would still compile
	 * but would deliver the values to the wrong managed parameters.
	 */
	public void onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5)
	{
		n_onProgressChanged (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5);

	/**
	 * Allocated on the first add, so it stays null for instances that never receive a reference.
	 */
	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Empties the list but keeps it allocated, so later adds reuse the same list.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
