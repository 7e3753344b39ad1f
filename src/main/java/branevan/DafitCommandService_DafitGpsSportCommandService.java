/*
 * Adds GPS listener callbacks to the hour-step service it extends, so one object receives both
 * step-category events and GPS path, history, location and EPO update events. Each callback passes
 * its argument straight to a native method that the static block binds to the managed class. The
 * superclass constructors run first, and each one activates only when getClass() equals its own
 * class, so building this class activates only its own managed type.
 */
package branevan;

public class DafitCommandService_DafitGpsSportCommandService
	extends branevan.DafitCommandService_DafitHourStepCommandService
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPGpsChangeListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Only the four GPS callbacks are listed here. onStepsCategoryChange is registered by the
		// superclass's static block, which runs when that class is initialized.
		__md_methods = 
			"n_onGpsPathChange:(Lcom/caltenex/ble/conn/bean/CRPGpsPathInfo;)V:GetOnGpsPathChange_Lcom_caltenex_ble_conn_bean_CRPGpsPathInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onHistoryGpsPathChange:(Ljava/util/List;)V:GetOnHistoryGpsPathChange_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onLocationChanged:(Lcom/caltenex/ble/conn/bean/CRPGpsPathInfo$Location;)V:GetOnLocationChanged_Lcom_caltenex_ble_conn_bean_CRPGpsPathInfo_Location_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"n_onUpdateEpoChange:(Lcom/caltenex/ble/conn/type/CRPEpoType;)V:GetOnUpdateEpoChange_Lcom_caltenex_ble_conn_type_CRPEpoType_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPGpsChangeListenerInvoker, Dafit\n" +
			"";
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitGpsSportCommandService, SmartWatch.Droid", DafitCommandService_DafitGpsSportCommandService.class, __md_methods);
	}


	public DafitCommandService_DafitGpsSportCommandService ()
	{
		super ();
		if (getClass () == DafitCommandService_DafitGpsSportCommandService.class) {
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService+DafitGpsSportCommandService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	public void onGpsPathChange (com.caltenex.ble.conn.bean.CRPGpsPathInfo p0)
	{
		n_onGpsPathChange (p0);
	}

	private native void n_onGpsPathChange (com.caltenex.ble.conn.bean.CRPGpsPathInfo p0);


	/**
	 * The raw List is passed as received, with no type or null check; its elements are handled on
	 * the managed side.
	 */
	public void onHistoryGpsPathChange (java.util.List p0)
	{
		n_onHistoryGpsPathChange (p0);
	}

	private native void n_onHistoryGpsPathChange (java.util.List p0);


	public void onLocationChanged (com.caltenex.ble.conn.bean.CRPGpsPathInfo.Location p0)
	{
		n_onLocationChanged (p0);
	}

	private native void n_onLocationChanged (com.caltenex.ble.conn.bean.CRPGpsPathInfo.Location p0);


	public void onUpdateEpoChange (com.caltenex.ble.conn.type.CRPEpoType p0)
	{
		n_onUpdateEpoChange (p0);
	}

	private native void n_onUpdateEpoChange (com.caltenex.ble.conn.type.CRPEpoType p0);

	/**
	 * Each class in the chain has its own private refList. This class overrides
	 * monodroidAddReference, so references added to an instance of this class go into this list
	 * and not into the superclass's list.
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
