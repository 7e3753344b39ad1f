/*
 * Extends DafitCommandService with a step-category listener. onStepsCategoryChange passes the
 * library's category info to a native method that the static block binds to the managed class. The
 * GPS sport service extends this class, so the activation in the constructor is guarded to run
 * only for direct instances.
 */
package branevan;

public class DafitCommandService_DafitHourStepCommandService
	extends branevan.DafitCommandService
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPStepsCategoryChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onStepsCategoryChange:(Lcom/caltenex/ble/conn/bean/CRPStepsCategoryInfo;)V:GetOnStepsCategoryChange_Lcom_caltenex_ble_conn_bean_CRPStepsCategoryInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepsCategoryChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitHourStepCommandService, SmartWatch.Droid", DafitCommandService_DafitHourStepCommandService.class, __md_methods);
	}


	public DafitCommandService_DafitHourStepCommandService ()
	{
		super ();
		// When a subclass such as the GPS sport service is constructed, getClass() differs, so
		// this call is skipped and the subclass does the activation.
		if (getClass () == DafitCommandService_DafitHourStepCommandService.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitHourStepCommandService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onStepsCategoryChange (com.caltenex.ble.conn.bean.CRPStepsCategoryInfo p0)
	{
		n_onStepsCategoryChange (p0);
	}

	private native void n_onStepsCategoryChange (com.caltenex.ble.conn.bean.CRPStepsCategoryInfo p0);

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
