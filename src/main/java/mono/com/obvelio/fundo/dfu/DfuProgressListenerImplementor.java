/*
 * Relays firmware-update progress and state callbacks from a Java listener interface into managed
 * code in the Mono runtime. Each of the fourteen public callbacks hands its arguments unchanged to
 * a matching private native method and adds no checks, filtering or ordering of its own. The
 * static block registers every native method with its managed handler when the class initializes,
 * before any instance exists. The constructor links each Java object to a managed peer of the
 * registered type, and the reference list keeps objects reachable from Java for as long as that
 * peer holds them.
 */
package mono.com.obvelio.fundo.dfu;

public class DfuProgressListenerImplementor
	implements
		mono.android.IGCUserPeer,
		com.obvelio.fundo.dfu.DfuProgressListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Fourteen entries, one for each native method below; each line lists the native name, its
		// JNI signature, the handler getter and the invoker type, and the trailing empty string
		// ends the list.
		__md_methods = 
			"n_onDeviceConnected:(Ljava/lang/String;)V:GetOnDeviceConnected_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDeviceConnecting:(Ljava/lang/String;)V:GetOnDeviceConnecting_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDeviceDisconnected:(Ljava/lang/String;)V:GetOnDeviceDisconnected_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDeviceDisconnecting:(Ljava/lang/String;)V:GetOnDeviceDisconnecting_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDfuAborted:(Ljava/lang/String;)V:GetOnDfuAborted_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDfuCompleted:(Ljava/lang/String;)V:GetOnDfuCompleted_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDfuModeAddress:(Ljava/lang/String;Ljava/lang/String;)V:GetOnDfuModeAddress_Ljava_lang_String_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDfuProcessStarted:(Ljava/lang/String;)V:GetOnDfuProcessStarted_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onDfuProcessStarting:(Ljava/lang/String;)V:GetOnDfuProcessStarting_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onEnablingDfuMode:(Ljava/lang/String;)V:GetOnEnablingDfuMode_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onError:(Ljava/lang/String;IILjava/lang/String;)V:GetOnError_Ljava_lang_String_IILjava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onFirmwareValidating:(Ljava/lang/String;)V:GetOnFirmwareValidating_Ljava_lang_String_Handler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onProgressChanged:(Ljava/lang/String;IFFII)V:GetOnProgressChanged_Ljava_lang_String_IFFIIHandler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"n_onRebooting:(Ljava/lang/String;J)V:GetOnRebooting_Ljava_lang_String_JHandler:Com.Obvelio.Fundo.Dfu.IDfuProgressListenerInvoker, Fundo\n" +
			"";
		mono.android.Runtime.register ("Com.Obvelio.Fundo.Dfu.IDfuProgressListenerImplementor, Fundo", DfuProgressListenerImplementor.class, __md_methods);
	}


	public DfuProgressListenerImplementor ()
	{
		super ();
		// The exact-class check means an instance of a subclass skips this call, so only direct
		// instances get their managed peer activated here.
		if (getClass () == DfuProgressListenerImplementor.class)
			mono.android.TypeManager.Activate ("Com.Obvelio.Fundo.Dfu.IDfuProgressListenerImplementor, Fundo", "", this, new java.lang.Object[] {  });
	}


	/**
	 * Callbacks that take a single String share the signature (Ljava/lang/String;)V, so their
	 * entries differ only in name and handler.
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


	/**
	 * Two String arguments are passed through in the same order they arrive; nothing here tells
	 * them apart.
	 */
	public void onDfuModeAddress (java.lang.String p0, java.lang.String p1)
	{
		n_onDfuModeAddress (p0, p1);
	}

	private native void n_onDfuModeAddress (java.lang.String p0, java.lang.String p1);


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
	 * The registered signature (Ljava/lang/String;IILjava/lang/String;)V has to list these four
	 * parameters in the same order, or the native method is not bound to its handler.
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
	 * All six values, including both floats, reach managed code unrounded and without range
	 * checks; in the registration entry the signature letters IFFII match the int, float, float,
	 * int, int that follow the String.
	 */
	public void onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5)
	{
		n_onProgressChanged (p0, p1, p2, p3, p4, p5);
	}

	private native void n_onProgressChanged (java.lang.String p0, int p1, float p2, float p3, int p4, int p5);


	/**
	 * The long argument travels as a full 64-bit value, matching the J in its registration
	 * signature.
	 */
	public void onRebooting (java.lang.String p0, long p1)
	{
		n_onRebooting (p0, p1);
	}

	private native void n_onRebooting (java.lang.String p0, long p1);

	private java.util.ArrayList refList;
	/**
	 * The list is created lazily on first use and may hold the same object more than once.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	/**
	 * Clearing leaves the list allocated but empty, and a call before any add does nothing.
	 */
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
