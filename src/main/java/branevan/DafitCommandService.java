/*
 * Bridges a smart-watch Bluetooth SDK's listener and callback interfaces to a managed .NET object
 * through the Mono for Android runtime. The SDK calls one of the public interface methods. That
 * method passes its arguments unchanged to a private native counterpart, and the runtime routes
 * the call to the managed type named in the static block. No Java-side state is read or changed
 * along that path. The only mutable state is a reference list that the runtime fills and clears to
 * keep peer objects reachable. The static initializer must finish before any native method can
 * work; the JVM guarantees this by running it before the first instance exists.
 */
package branevan;

/**
 * One instance can be registered with the SDK for every event kind it supports, because it
 * implements all the listener and callback interfaces below. Every event then reaches the same
 * managed peer object.
 */
public class DafitCommandService
	extends java.lang.Object
	implements
		mono.android.IGCUserPeer,
		com.caltenex.ble.conn.listener.CRPDeviceBatteryListener,
		com.caltenex.ble.conn.callback.CRPDeviceFirmwareVersionCallback,
		com.caltenex.ble.conn.callback.CRPDeviceGoalStepCallback,
		com.caltenex.ble.conn.listener.CRPStepChangeListener,
		com.caltenex.ble.conn.listener.CRPSleepChangeListener,
		com.caltenex.ble.conn.listener.CRPHeartRateChangeListener,
		com.caltenex.ble.conn.callback.CRPDeviceDisplayWatchFaceCallback,
		com.caltenex.ble.conn.callback.CRPDeviceWatchFaceLayoutCallback,
		com.caltenex.ble.conn.listener.CRPPhoneOperationListener,
		com.caltenex.ble.conn.listener.CRPCameraOperationListener,
		com.caltenex.ble.conn.callback.CRPDeviceSedentaryReminderCallback,
		com.caltenex.ble.conn.callback.CRPAlarmCallback,
		com.caltenex.ble.conn.callback.CRPDeviceTimingMeasureHeartRateCallback,
		com.caltenex.ble.conn.callback.CRPDevicePeriodTimeCallback,
		com.caltenex.ble.conn.callback.CRPDevicePhysiologcalPeriodCallback,
		com.caltenex.ble.conn.listener.CRPWeatherChangeListener,
		com.caltenex.ble.conn.listener.CRPTempChangeListener,
		com.caltenex.ble.conn.callback.CRPDeviceDrinkWaterPeriodCallback,
		com.caltenex.ble.conn.callback.CRPDeviceSupportWatchFaceCallback,
		com.caltenex.ble.conn.listener.CRPBloodOxygenChangeListener,
		com.caltenex.ble.conn.callback.CRPDeviceMaxHeartRateCallback,
		com.caltenex.ble.conn.callback.CRPDeviceDisplayTimeCallback,
		com.caltenex.ble.conn.listener.CRPFindPhoneListener
{
/** @hide */
	public static final String __md_methods;
	static {
		// Each newline-terminated entry has colon-separated fields: the native Java method name,
		// its JNI signature, the managed handler getter, and the managed invoker type with its
		// assembly. For example, "n_onDeviceBattery:(I)V" pairs with the native method taking one
		// int and returning void. An entry whose signature does not match its declaration here
		// leaves that native method unbound. The trailing empty string only ends the
		// concatenation.
		__md_methods = 
			"n_onDeviceBattery:(I)V:GetOnDeviceBattery_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerInvoker, Dafit\n" +
			"n_onSubscribe:(Z)V:GetOnSubscribe_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPDeviceBatteryListenerInvoker, Dafit\n" +
			"n_onDeviceFirmwareVersion:(Ljava/lang/String;)V:GetOnDeviceFirmwareVersion_Ljava_lang_String_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceFirmwareVersionCallbackInvoker, Dafit\n" +
			"n_onGoalStep:(I)V:GetOnGoalStep_IHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceGoalStepCallbackInvoker, Dafit\n" +
			"n_onHistoryStepChange:(Lcom/caltenex/ble/conn/type/CRPHistoryDay;Lcom/caltenex/ble/conn/bean/CRPStepInfo;)V:GetOnHistoryStepChange_Lcom_caltenex_ble_conn_type_CRPHistoryDay_Lcom_caltenex_ble_conn_bean_CRPStepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerInvoker, Dafit\n" +
			"n_onStepChange:(Lcom/caltenex/ble/conn/bean/CRPStepInfo;)V:GetOnStepChange_Lcom_caltenex_ble_conn_bean_CRPStepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPStepChangeListenerInvoker, Dafit\n" +
			"n_onHistorySleepChange:(Lcom/caltenex/ble/conn/type/CRPHistoryDay;Lcom/caltenex/ble/conn/bean/CRPSleepInfo;)V:GetOnHistorySleepChange_Lcom_caltenex_ble_conn_type_CRPHistoryDay_Lcom_caltenex_ble_conn_bean_CRPSleepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerInvoker, Dafit\n" +
			"n_onSleepChange:(Lcom/caltenex/ble/conn/bean/CRPSleepInfo;)V:GetOnSleepChange_Lcom_caltenex_ble_conn_bean_CRPSleepInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPSleepChangeListenerInvoker, Dafit\n" +
			"n_on24HourMeasureResult:(Lcom/caltenex/ble/conn/bean/CRPHeartRateInfo;)V:GetOnOn24HourMeasureResult_Lcom_caltenex_ble_conn_bean_CRPHeartRateInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onHistoryHeartRate:(Ljava/util/List;)V:GetOnHistoryHeartRate_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMeasureComplete:(Lcom/caltenex/ble/conn/type/CRPHistoryDynamicRateType;Lcom/caltenex/ble/conn/bean/CRPHeartRateInfo;)V:GetOnMeasureComplete_Lcom_caltenex_ble_conn_type_CRPHistoryDynamicRateType_Lcom_caltenex_ble_conn_bean_CRPHeartRateInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMeasuring:(I)V:GetOnMeasuring_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onMovementMeasureResult:(Ljava/util/List;)V:GetOnMovementMeasureResult_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onOnceMeasureComplete:(I)V:GetOnOnceMeasureComplete_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPHeartRateChangeListenerInvoker, Dafit\n" +
			"n_onDisplayWatchFace:(I)V:GetOnDisplayWatchFace_IHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceDisplayWatchFaceCallbackInvoker, Dafit\n" +
			"n_onWatchFaceLayoutChange:(Lcom/caltenex/ble/conn/bean/CRPWatchFaceLayoutInfo;)V:GetOnWatchFaceLayoutChange_Lcom_caltenex_ble_conn_bean_CRPWatchFaceLayoutInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceWatchFaceLayoutCallbackInvoker, Dafit\n" +
			"n_onOperationChange:(I)V:GetOnOperationChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPPhoneOperationListenerInvoker, Dafit\n" +
			"n_onTakePhoto:()V:GetOnTakePhotoHandler:Com.Caltenex.Ble.Conn.Listener.ICRPCameraOperationListenerInvoker, Dafit\n" +
			"n_onSedentaryReminder:(Z)V:GetOnSedentaryReminder_ZHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceSedentaryReminderCallbackInvoker, Dafit\n" +
			"n_onAlarmList:(Ljava/util/List;)V:GetOnAlarmList_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPAlarmCallbackInvoker, Dafit\n" +
			"n_onNewAlarmList:(Ljava/util/List;)V:GetOnNewAlarmList_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPAlarmCallbackInvoker, Dafit\n" +
			"n_onTimingMeasure:(I)V:GetOnTimingMeasure_IHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceTimingMeasureHeartRateCallbackInvoker, Dafit\n" +
			"n_onPeriodTime:(ILcom/caltenex/ble/conn/bean/CRPPeriodTimeInfo;)V:GetOnPeriodTime_ILcom_caltenex_ble_conn_bean_CRPPeriodTimeInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDevicePeriodTimeCallbackInvoker, Dafit\n" +
			"n_onPhysiologcalPeriod:(Lcom/caltenex/ble/conn/bean/CRPPhysiologcalPeriodInfo;)V:GetOnPhysiologcalPeriod_Lcom_caltenex_ble_conn_bean_CRPPhysiologcalPeriodInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDevicePhysiologcalPeriodCallbackInvoker, Dafit\n" +
			"n_onTempUnitChange:(I)V:GetOnTempUnitChange_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerInvoker, Dafit\n" +
			"n_onUpdateWeather:()V:GetOnUpdateWeatherHandler:Com.Caltenex.Ble.Conn.Listener.ICRPWeatherChangeListenerInvoker, Dafit\n" +
			"n_onContinueState:(Z)V:GetOnContinueState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onContinueTemp:(Lcom/caltenex/ble/conn/bean/CRPTempInfo;)V:GetOnContinueTemp_Lcom_caltenex_ble_conn_bean_CRPTempInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onMeasureState:(Z)V:GetOnMeasureState_ZHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onMeasureTemp:(F)V:GetOnMeasureTemp_FHandler:Com.Caltenex.Ble.Conn.Listener.ICRPTempChangeListenerInvoker, Dafit\n" +
			"n_onDrinkWaterPeriod:(Lcom/caltenex/ble/conn/bean/CRPDrinkWaterPeriodInfo;)V:GetOnDrinkWaterPeriod_Lcom_caltenex_ble_conn_bean_CRPDrinkWaterPeriodInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceDrinkWaterPeriodCallbackInvoker, Dafit\n" +
			"n_onSifliSupportWatchFace:(Lcom/caltenex/ble/conn/bean/CRPSifliSupportWatchFaceInfo;)V:GetOnSifliSupportWatchFace_Lcom_caltenex_ble_conn_bean_CRPSifliSupportWatchFaceInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceSupportWatchFaceCallbackInvoker, Dafit\n" +
			"n_onSupportWatchFace:(Lcom/caltenex/ble/conn/bean/CRPSupportWatchFaceInfo;)V:GetOnSupportWatchFace_Lcom_caltenex_ble_conn_bean_CRPSupportWatchFaceInfo_Handler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceSupportWatchFaceCallbackInvoker, Dafit\n" +
			"n_onBloodOxygen:(I)V:GetOnBloodOxygen_IHandler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onContinueBloodOxygen:(Lcom/caltenex/ble/conn/bean/CRPBloodOxygenInfo;)V:GetOnContinueBloodOxygen_Lcom_caltenex_ble_conn_bean_CRPBloodOxygenInfo_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onHistoryBloodOxygen:(Ljava/util/List;)V:GetOnHistoryBloodOxygen_Ljava_util_List_Handler:Com.Caltenex.Ble.Conn.Listener.ICRPBloodOxygenChangeListenerInvoker, Dafit\n" +
			"n_onHeartRate:(IZ)V:GetOnHeartRate_IZHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceMaxHeartRateCallbackInvoker, Dafit\n" +
			"n_onDisplayTime:(I)V:GetOnDisplayTime_IHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceDisplayTimeCallbackInvoker, Dafit\n" +
			"n_onSupportAlwayOn:(Z)V:GetOnSupportAlwayOn_ZHandler:Com.Caltenex.Ble.Conn.Callback.ICRPDeviceDisplayTimeCallbackInvoker, Dafit\n" +
			"n_onFindPhone:()V:GetOnFindPhoneHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerInvoker, Dafit\n" +
			"n_onFindPhoneComplete:()V:GetOnFindPhoneCompleteHandler:Com.Caltenex.Ble.Conn.Listener.ICRPFindPhoneListenerInvoker, Dafit\n" +
			"";
		// Binds every native method listed in __md_methods to the managed type given by the
		// assembly-qualified name. Until this runs, any call to an n_ method would fail with
		// UnsatisfiedLinkError. Placing it in the static block makes it run once per class load,
		// before any instance method.
		mono.android.Runtime.register ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService, SmartWatch.Droid", DafitCommandService.class, __md_methods);
	}


	// The instance created here has its managed peer made at construction time, so SDK events that
	// arrive afterwards already have a managed target.
	public DafitCommandService ()
	{
		super ();
		// The exact-class test means only direct instances of this class activate the named
		// managed type with no arguments. A subclass instance fails the test and skips this call,
		// so the managed peer is not created as the wrong type.
		if (getClass () == DafitCommandService.class) {
			// The empty signature string and the empty argument array select the managed
			// parameterless constructor. "this" is passed so the new managed object is tied to
			// this Java instance.
			mono.android.TypeManager.Activate ("SmartWatch.Droid.Implementaions.Bluetooth.Dafit.DafitCommandService, SmartWatch.Droid", "", this, new java.lang.Object[] {  });
		}
	}


	// Each public interface method follows this pattern. It does no checking or conversion and
	// returns only after the managed handler returns. The handler runs on whatever thread the SDK
	// used for the call, so any UI or locking rules are the managed side's concern.
	public void onDeviceBattery (int battery)
	{
		n_onDeviceBattery (battery);
	}

	// The body is supplied by the runtime through the registration in the static block. The
	// parameter types must stay in step with the "(I)V" signature in __md_methods.
	private native void n_onDeviceBattery (int battery);


	public void onSubscribe (boolean subscribed)
	{
		n_onSubscribe (subscribed);
	}

	private native void n_onSubscribe (boolean subscribed);


	public void onDeviceFirmwareVersion (java.lang.String version)
	{
		n_onDeviceFirmwareVersion (version);
	}

	private native void n_onDeviceFirmwareVersion (java.lang.String version);


	public void onGoalStep (int goalStep)
	{
		n_onGoalStep (goalStep);
	}

	private native void n_onGoalStep (int goalStep);


	// Both arguments are forwarded in the same order as received. The managed handler receives the
	// day selector and the step data together, in a single call.
	public void onHistoryStepChange (com.caltenex.ble.conn.type.CRPHistoryDay historyDay, com.caltenex.ble.conn.bean.CRPStepInfo stepInfo)
	{
		n_onHistoryStepChange (historyDay, stepInfo);
	}

	private native void n_onHistoryStepChange (com.caltenex.ble.conn.type.CRPHistoryDay historyDay, com.caltenex.ble.conn.bean.CRPStepInfo stepInfo);


	public void onStepChange (com.caltenex.ble.conn.bean.CRPStepInfo stepInfo)
	{
		n_onStepChange (stepInfo);
	}

	private native void n_onStepChange (com.caltenex.ble.conn.bean.CRPStepInfo stepInfo);


	public void onHistorySleepChange (com.caltenex.ble.conn.type.CRPHistoryDay historyDay, com.caltenex.ble.conn.bean.CRPSleepInfo sleepInfo)
	{
		n_onHistorySleepChange (historyDay, sleepInfo);
	}

	private native void n_onHistorySleepChange (com.caltenex.ble.conn.type.CRPHistoryDay historyDay, com.caltenex.ble.conn.bean.CRPSleepInfo sleepInfo);


	public void onSleepChange (com.caltenex.ble.conn.bean.CRPSleepInfo sleepInfo)
	{
		n_onSleepChange (sleepInfo);
	}

	private native void n_onSleepChange (com.caltenex.ble.conn.bean.CRPSleepInfo sleepInfo);


	public void on24HourMeasureResult (com.caltenex.ble.conn.bean.CRPHeartRateInfo heartRateInfo)
	{
		n_on24HourMeasureResult (heartRateInfo);
	}

	private native void n_on24HourMeasureResult (com.caltenex.ble.conn.bean.CRPHeartRateInfo heartRateInfo);


	// The list is a raw java.util.List, so its element type is not checked on the Java side. The
	// managed handler must interpret the elements, and an empty or null list is passed through as
	// is.
	public void onHistoryHeartRate (java.util.List heartRates)
	{
		n_onHistoryHeartRate (heartRates);
	}

	private native void n_onHistoryHeartRate (java.util.List heartRates);


	// The rate type and the heart-rate data arrive in one call, so the managed side can tell which
	// kind of measurement completed without keeping state of its own.
	public void onMeasureComplete (com.caltenex.ble.conn.type.CRPHistoryDynamicRateType rateType, com.caltenex.ble.conn.bean.CRPHeartRateInfo heartRateInfo)
	{
		n_onMeasureComplete (rateType, heartRateInfo);
	}

	private native void n_onMeasureComplete (com.caltenex.ble.conn.type.CRPHistoryDynamicRateType rateType, com.caltenex.ble.conn.bean.CRPHeartRateInfo heartRateInfo);


	public void onMeasuring (int heartRate)
	{
		n_onMeasuring (heartRate);
	}

	private native void n_onMeasuring (int heartRate);


	// Like the other list-valued events, the results list is forwarded without copying. The
	// managed side sees the SDK's own list object.
	public void onMovementMeasureResult (java.util.List results)
	{
		n_onMovementMeasureResult (results);
	}

	private native void n_onMovementMeasureResult (java.util.List results);


	public void onOnceMeasureComplete (int heartRate)
	{
		n_onOnceMeasureComplete (heartRate);
	}

	private native void n_onOnceMeasureComplete (int heartRate);


	public void onDisplayWatchFace (int watchFace)
	{
		n_onDisplayWatchFace (watchFace);
	}

	private native void n_onDisplayWatchFace (int watchFace);


	public void onWatchFaceLayoutChange (com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo layoutInfo)
	{
		n_onWatchFaceLayoutChange (layoutInfo);
	}

	private native void n_onWatchFaceLayoutChange (com.caltenex.ble.conn.bean.CRPWatchFaceLayoutInfo layoutInfo);


	public void onOperationChange (int operation)
	{
		n_onOperationChange (operation);
	}

	private native void n_onOperationChange (int operation);


	// Events with no arguments, such as this one, carry meaning only through which method was
	// called. The managed handler gets no data beyond the call itself.
	public void onTakePhoto ()
	{
		n_onTakePhoto ();
	}

	private native void n_onTakePhoto ();


	public void onSedentaryReminder (boolean enabled)
	{
		n_onSedentaryReminder (enabled);
	}

	private native void n_onSedentaryReminder (boolean enabled);


	// onAlarmList and onNewAlarmList share one callback interface but are bound to separate native
	// methods. The managed side can therefore handle the two list formats differently.
	public void onAlarmList (java.util.List alarms)
	{
		n_onAlarmList (alarms);
	}

	private native void n_onAlarmList (java.util.List alarms);


	public void onNewAlarmList (java.util.List alarms)
	{
		n_onNewAlarmList (alarms);
	}

	private native void n_onNewAlarmList (java.util.List alarms);


	public void onTimingMeasure (int interval)
	{
		n_onTimingMeasure (interval);
	}

	private native void n_onTimingMeasure (int interval);


	// The int and the info object are forwarded as a pair, matching the "(ILcom/...;)V" signature,
	// with the int first.
	public void onPeriodTime (int periodType, com.caltenex.ble.conn.bean.CRPPeriodTimeInfo periodTimeInfo)
	{
		n_onPeriodTime (periodType, periodTimeInfo);
	}

	private native void n_onPeriodTime (int periodType, com.caltenex.ble.conn.bean.CRPPeriodTimeInfo periodTimeInfo);


	public void onPhysiologcalPeriod (com.caltenex.ble.conn.bean.CRPPhysiologcalPeriodInfo periodInfo)
	{
		n_onPhysiologcalPeriod (periodInfo);
	}

	private native void n_onPhysiologcalPeriod (com.caltenex.ble.conn.bean.CRPPhysiologcalPeriodInfo periodInfo);


	public void onTempUnitChange (int unit)
	{
		n_onTempUnitChange (unit);
	}

	private native void n_onTempUnitChange (int unit);


	public void onUpdateWeather ()
	{
		n_onUpdateWeather ();
	}

	private native void n_onUpdateWeather ();


	// The temperature listener reports state flags and values through four separate methods. This
	// class keeps none of them, so any pairing of a state with a later value must be done by the
	// managed handler.
	public void onContinueState (boolean state)
	{
		n_onContinueState (state);
	}

	private native void n_onContinueState (boolean state);


	public void onContinueTemp (com.caltenex.ble.conn.bean.CRPTempInfo tempInfo)
	{
		n_onContinueTemp (tempInfo);
	}

	private native void n_onContinueTemp (com.caltenex.ble.conn.bean.CRPTempInfo tempInfo);


	public void onMeasureState (boolean state)
	{
		n_onMeasureState (state);
	}

	private native void n_onMeasureState (boolean state);


	// A float primitive crosses to the managed side as-is, with no rounding or unit conversion
	// here.
	public void onMeasureTemp (float temp)
	{
		n_onMeasureTemp (temp);
	}

	private native void n_onMeasureTemp (float temp);


	public void onDrinkWaterPeriod (com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo)
	{
		n_onDrinkWaterPeriod (drinkWaterPeriodInfo);
	}

	private native void n_onDrinkWaterPeriod (com.caltenex.ble.conn.bean.CRPDrinkWaterPeriodInfo drinkWaterPeriodInfo);


	// Both watch-face support variants are forwarded independently. Which one the SDK calls
	// depends on the device, not on anything in this class.
	public void onSifliSupportWatchFace (com.caltenex.ble.conn.bean.CRPSifliSupportWatchFaceInfo watchFaceInfo)
	{
		n_onSifliSupportWatchFace (watchFaceInfo);
	}

	private native void n_onSifliSupportWatchFace (com.caltenex.ble.conn.bean.CRPSifliSupportWatchFaceInfo watchFaceInfo);


	public void onSupportWatchFace (com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo watchFaceInfo)
	{
		n_onSupportWatchFace (watchFaceInfo);
	}

	private native void n_onSupportWatchFace (com.caltenex.ble.conn.bean.CRPSupportWatchFaceInfo watchFaceInfo);


	public void onBloodOxygen (int bloodOxygen)
	{
		n_onBloodOxygen (bloodOxygen);
	}

	private native void n_onBloodOxygen (int bloodOxygen);


	public void onContinueBloodOxygen (com.caltenex.ble.conn.bean.CRPBloodOxygenInfo bloodOxygenInfo)
	{
		n_onContinueBloodOxygen (bloodOxygenInfo);
	}

	private native void n_onContinueBloodOxygen (com.caltenex.ble.conn.bean.CRPBloodOxygenInfo bloodOxygenInfo);


	public void onHistoryBloodOxygen (java.util.List history)
	{
		n_onHistoryBloodOxygen (history);
	}

	private native void n_onHistoryBloodOxygen (java.util.List history);


	// The value and the flag are forwarded together in one call, matching the "(IZ)V" signature.
	public void onHeartRate (int heartRate, boolean enabled)
	{
		n_onHeartRate (heartRate, enabled);
	}

	private native void n_onHeartRate (int heartRate, boolean enabled);


	public void onDisplayTime (int displayTime)
	{
		n_onDisplayTime (displayTime);
	}

	private native void n_onDisplayTime (int displayTime);


	public void onSupportAlwayOn (boolean supported)
	{
		n_onSupportAlwayOn (supported);
	}

	private native void n_onSupportAlwayOn (boolean supported);


	// onFindPhone and onFindPhoneComplete arrive as separate calls. No flag records whether a find
	// operation is in progress, so ordering between them is left to the managed handler.
	public void onFindPhone ()
	{
		n_onFindPhone ();
	}

	private native void n_onFindPhone ();


	public void onFindPhoneComplete ()
	{
		n_onFindPhoneComplete ();
	}

	private native void n_onFindPhoneComplete ();

	// Holds strong Java references added by the runtime, so those objects stay reachable for as
	// long as this object does. The field stays null until the first add.
	private java.util.ArrayList refList;
	// The list is created lazily on first use, so instances that never get references allocate
	// nothing. Duplicates are kept, because ArrayList.add does not check for them.
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	// Clearing drops the held references but keeps the list itself, so later adds reuse it. When
	// no reference was ever added the list is null and this does nothing.
	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
