/*
 * Binds Java to the sky_ctrl_drv native library: static native methods carry each request, and
 * public instance methods mostly forward their arguments unchanged and return the native result. A
 * few wrappers substitute a fixed 0 for an argument the caller does not supply, and two log their
 * inputs first. The class also defines integer codes for touch commands, cable types, charger FSM
 * states and LCD requests. It also holds public charger fields and boolean flags that callers read
 * and assign directly. Public methods need an instance, except the public static charging-test and
 * charger-monitor setters at the end.
 */
package com.almero.test;

import android.util.Log;

public class Sky_ctrl_drv {       
    static {   
        // Runs once when the class is initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and no method here can be called.
        System.loadLibrary("sky_ctrl_drv");   
    }   

	/**
	 * Package-private raw bindings; the public instance methods further down are thin wrappers
	 * that call them.
	 */
	static native int java_sky_ctrl_charger_plugged(int req_cmd);
	static native int java_sky_ctrl_earjack_plugged(int req_cmd);

	static native int java_sky_ctrl_touch_cal_ctrl(int req_cmd);
	static native int java_sky_ctrl_device_event_time_get(int req_cmd);
	static native int java_sky_ctrl_fingerprint(int req_cmd, int value);
	static native int java_sky_ctrl_touch(int req_cmd, int value);
	static native int java_sky_ctrl_gpio_set(int req_cmd);
	static native int java_sky_ctrl_get_curr_gpio(int req_cmd);
	static native int java_sky_ctrl_get_sleep_gpio(int req_cmd);
	static native int java_sky_ctrl_touch_area(int req_cmd);
	static native int java_sky_ctrl_led(int req_cmd);

	static native int java_sky_ctrl_lcd(int req_cmd, int value);
	static native int java_sky_ctrl_patternunlock(int req_cmd);
	static native int java_sky_ctrl_pdl(int req_cmd);
	static native void java_sky_ctrl_efs_erase(int value);
	static native int java_sky_ctrl_DebugMessage(int req_cmd, int value);
	static native int java_sky_ctrl_oj(int req_cmd);
	static native int java_sky_ctrl_Enable_RAMDump(int value);
	static native int java_sky_ctrl_Enable_USBDump(int value);
	static native int java_sky_ctrl_dialer_app(int req_cmd);

	/**
	 * Returns a long, unlike most bindings here, and Sky_Ctrl_Read_Rtc passes it back at full
	 * width.
	 */
	static native long java_sky_ctrl_read_rtc();
	static native int java_sky_ctrl_set_test_reboot(int value);
	static native int java_sky_ctrl_get_test_reboot(int value);
	static native int java_sky_ctrl_GetUimStatus();
	static native int java_sky_ctrl_UimDetectCountTest(int value);
	static native int java_sky_ctrl_self_upgrade(int value);
	static native int java_sky_ctrl_write_device(String dev_file, int value);
	static native int java_sky_ctrl_read_device(String dev_file);
	static native int java_sky_ctrl_self_Gyroscope(int value);
	static native int java_sky_ctrl_Result_Gyroscope(int value);

	static native int java_sky_ctrl_Battery(int value);
	static native int java_sky_ctrl_get_Battery(int value);
	static native int java_sky_ctrl_touch_update(int value,byte[] fw_data);

	static native int java_sky_ctrl_usb_manager_set_value(int value);
	static native int java_sky_ctrl_usb_manager_get_value(int value);
	static native int java_sky_ctrl_usb_manager_set_default_value(int value);
	static native int java_sky_ctrl_usb_cdfree_control_set_value(int value);
	static native int java_sky_ctrl_usb_carrier_control_set_value(int value);
	static native int java_sky_ctrl_usb_factory_mode_get_value(int value);
	static native int java_sky_ctrl_usb_factory_mode_set_value(int value);
	static native int java_sky_ctrl_android_property_set_value(String property_name , String value);
	static native String java_sky_ctrl_android_property_get_value(String property_name);

	static native int java_sky_ctrl_usb3_debug_mask_set_value(int value ,int mask);
	static native String java_sky_ctrl_usb3_debug_mask_get_value(int value);

	static native int java_sky_ctrl_smart_dm_set_value(int value);
	static native int java_sky_ctrl_smart_dm_get_value();

	/**
	 * Instance natives, unlike the static bindings above, so they must be called on a Sky_ctrl_drv
	 * object and the JNI side receives that object.
	 */
	public native void native_ChargerMonitor_start();
	public native void native_ChargerMonitor_stop();
	public native void native_ChargerMonitor_update();

	/* TOUCH */
	public static final int TOUCH_IOCTL_INIT = 0xBB9;
	/**
	 * 0xBBA is 3002, one above INIT's 0xBB9 (3001); suspend and resume sit apart at 6002 and 6003.
	 */
	public static final int TOUCH_IOCTL_OFF = 0xBBA;
	public static final int TOUCH_IOCTL_SUSPEND = 6002;
	public static final int TOUCH_IOCTL_RESUME = 6003;

	/* F/P */
	public int Sky_ctrl_fingerprint(int req_cmd) {
		// Always sends 0 as the native value argument, so callers of this wrapper cannot choose
		// it.
		return java_sky_ctrl_fingerprint(req_cmd, 0);
	}

	public int Sky_Ctrl_Touch(int ioctl_cmd) {
		// Sends 0 as the argument; Sky_Ctrl_Touch_With_Arg passes a caller-chosen value to the
		// same native call.
		return java_sky_ctrl_touch(ioctl_cmd, 0);
	}

	public int Sky_Ctrl_Touch_With_Arg(int ioctl_cmd, int arg) {
		return java_sky_ctrl_touch(ioctl_cmd, arg);
	}

	public int Sky_Ctrl_PatternUnlock(int lock_en) {
		return java_sky_ctrl_patternunlock(lock_en);
	}

	public int Sky_Ctrl_PDL(int check_en) {
		return java_sky_ctrl_pdl(check_en);
	}

	public void Sky_Ctrl_Efs_Erase(int cmd_en) {
		// The native binding is declared void, so this wrapper has no status to return.
		java_sky_ctrl_efs_erase(cmd_en);
	}

	public int Sky_Ctrl_DebugMessage(int req_cmd, int cmd_en) {
		return java_sky_ctrl_DebugMessage(req_cmd, cmd_en);
	}

	public int Sky_Ctrl_OJ(int req_cmd) {
		return java_sky_ctrl_oj(req_cmd);
	}
	public int Sky_Ctrl_Dialer_App(int req_cmd) {
		return java_sky_ctrl_dialer_app(req_cmd);
	}

	public int Sky_Ctrl_Set_Test_Reboot(int enable) {
		return java_sky_ctrl_set_test_reboot(enable);
	}

	public int Sky_Ctrl_Get_Test_Reboot() {
		// The native getter takes an int, which this wrapper fixes at 0.
		return java_sky_ctrl_get_test_reboot(0);
	}

	public int Sky_Ctrl_Led(int enable) {
		return java_sky_ctrl_led(enable);
	}

	public int Sky_Ctrl_Lcd(int req_cmd, int orientation) {
		// Logs the command and parameter at warning level on every call, before forwarding them.
		Log.w(TAG, "[LIVED] Sky_Ctrl_Lcd cmd=" + req_cmd + ", param=" + orientation);
		return java_sky_ctrl_lcd(req_cmd, orientation);
	}

	public int Sky_Ctrl_Charger_Plugged (int ioctl_cmd) {
		return java_sky_ctrl_charger_plugged(ioctl_cmd);
	}

	public int Sky_Ctrl_Earjack_Plugged (int ioctl_cmd) {
		return java_sky_ctrl_earjack_plugged(ioctl_cmd);
	}

    public int Sky_Ctrl_Touch_cal_ctrl(int mode){
		return java_sky_ctrl_touch_cal_ctrl(mode);
	}

	/**
	 * The native binding returns int, so the long result here is only a widened int and never
	 * exceeds the int range.
	 */
	public long Sky_ctrl_device_event_time_get(int mode){
		return java_sky_ctrl_device_event_time_get(mode);
	}

	public int Sky_Ctrl_Gpio_Set(int mode){
		return java_sky_ctrl_gpio_set(mode);
	}

	public int Sky_Ctrl_Get_Curr_Gpio(int mode){
		return java_sky_ctrl_get_curr_gpio(mode);
	}

	public int Sky_Ctrl_Get_Sleep_Gpio(int mode){
		return java_sky_ctrl_get_sleep_gpio(mode);
	}

	public int Sky_Ctrl_Touch_Area(int mode){
		return java_sky_ctrl_touch_area(mode);
	}

	public int Sky_Ctrl_GetUimStatus() {
		return java_sky_ctrl_GetUimStatus();
	}

	public int Sky_Ctrl_UimDetectCountTest(int mode) {
		return java_sky_ctrl_UimDetectCountTest(mode);
	}

	public int Sky_Ctrl_Self_Upgrade(int count){
	    return java_sky_ctrl_self_upgrade(count);
	}

	public int Sky_Ctrl_Write_Device(String dev_file, int value){
		// Logs the device path and value at warning level under the literal tag "Sky_ctrl_drv",
		// not TAG, before the write.
		Log.w("Sky_ctrl_drv","Sky_Ctrl_Write_Device :  "+dev_file+"("+value+")");
	    return java_sky_ctrl_write_device(dev_file,value);
	}

	public int Sky_Ctrl_Read_Device(String dev_file){
	    return java_sky_ctrl_read_device(dev_file);
	}

	public int Sky_Ctrl_Self_Gyroscope(int count){
	    return java_sky_ctrl_self_Gyroscope(count);
	}

	public int Sky_Ctrl_Get_Result_Gyroscope(){
	    // The native binding takes an int, which this wrapper fixes at 0.
	    return java_sky_ctrl_Result_Gyroscope(0);
	}

	public int Sky_Ctrl_Battery(int count){
	    return java_sky_ctrl_Battery(count);
	}

	public int Sky_Ctrl_Get_Battery(int field){
	    return java_sky_ctrl_get_Battery(field);
	}

	/**
	 * Hands the byte array reference to native code as-is; any changes native code makes to it are
	 * visible to the caller afterwards.
	 */
	public int Sky_Ctrl_Touch_Update(int update_result,byte[] fw_data){
		return java_sky_ctrl_touch_update(update_result,fw_data);
	}

	public long Sky_Ctrl_Read_Rtc(){
		return java_sky_ctrl_read_rtc();
	}

	public int Sky_Ctrl_Usb_Manager_Set_Value(int value) {
		return java_sky_ctrl_usb_manager_set_value(value);
	}
	public int Sky_Ctrl_Usb_Manager_Get_Value(int value) {
		return java_sky_ctrl_usb_manager_get_value(value);
	}
	public int Sky_Ctrl_Usb_Manager_Set_Default_Value(int value) {
		return java_sky_ctrl_usb_manager_set_default_value(value);
	}
	public int Sky_Ctrl_Usb_Cdfree_Control_Set_Value(int value){
		return java_sky_ctrl_usb_cdfree_control_set_value(value);
	}
	public int Sky_Ctrl_Usb_Carrier_Control_Set_Value(int value){
		return java_sky_ctrl_usb_carrier_control_set_value(value);
	}
	public int Sky_Ctrl_Usb_Factory_Mode_Get_Value(int value) {
		return java_sky_ctrl_usb_factory_mode_get_value(value);
	}
	public int Sky_Ctrl_Usb_Factory_Mode_Set_Value(int value){
		return java_sky_ctrl_usb_factory_mode_set_value(value);
	}

	/**
	 * Returns whatever String the native getter produces, with no processing in Java.
	 */
	public String Sky_Ctrl_Android_Property_Get_Value(String property_name){
		return java_sky_ctrl_android_property_get_value(property_name);
	}
	public int Sky_Ctrl_Android_Property_Set_Value(String property_name , String value){
		return java_sky_ctrl_android_property_set_value(property_name , value);
	}
	/**
	 * Forwards both ints in the same order to native code.
	 */
	public int Sky_Ctrl_Usb3_Debug_Mask_Set_Value(int value,int mask){
		return java_sky_ctrl_usb3_debug_mask_set_value(value,mask);
	}
	public String Sky_Ctrl_Usb3_Debug_Mask_Get_Value(int value){
		return java_sky_ctrl_usb3_debug_mask_get_value(value);
	}
	public int Sky_Ctrl_Smart_Dm_Set_Value(int value){
		return java_sky_ctrl_smart_dm_set_value(value);
	}
	public int Sky_Ctrl_Smart_Dm_Get_Value(){
		return java_sky_ctrl_smart_dm_get_value();
	}

	/**
	 * Both the flag and the array are forwarded unchanged. Anything exchanged through data depends
	 * on the native side.
	 */
	public int Sky_TouchConfig_debug(int rw_flag, int [] data){
		return java_TouchConfig_debug(rw_flag, data);
	}

	static native int java_TouchConfig_debug(int rw_flag, int [] data);

	public int Sky_Ctrl_Set_Cabc(String value) {
		return java_sky_ctrl_set_cabc(value);
	}
	public String Sky_Ctrl_Get_Cabc() {
		return java_sky_ctrl_get_cabc();
	}
	public int Sky_Ctrl_Set_Sharpness(int value) {
		return java_sky_ctrl_set_sharpness(value);
	}
	public int Sky_Ctrl_Get_Sharpness() {
		return java_sky_ctrl_get_sharpness();
	}
	/**
	 * The int array is passed by reference, so any writes native code makes into it reach the
	 * caller's array.
	 */
	public int Sky_Ctrl_Send_Cmds(int mode, int [] value) {
		return java_sky_ctrl_send_cmds(mode, value);
	}
	public int Sky_Ctrl_Set_Cmds(String value) {
		return java_sky_ctrl_set_cmds(value);
	}
	public String Sky_Ctrl_Get_Cmds() {
		return java_sky_ctrl_get_cmds();
	}
	public int Sky_Ctrl_Set_Backlight_Cmds(String value) {
		return java_sky_ctrl_set_backlight_cmds(value);
	}

	public int Sky_Ctrl_Mdm_Prevent_Upgrade(int flag) {
		return java_sky_ctrl_mdm_prevent_upgrade(flag);
	}

	public int Sky_Ctrl_Set_Eco(int flag) {
		return java_sky_ctrl_set_eco(flag);
	}

	public int Sky_Ctrl_Get_Eco() {
		return java_sky_ctrl_get_eco();
	}

	/**
	 * Bindings for the display, modem and eco wrappers above; Java allows them to be declared
	 * after their callers because member order does not matter.
	 */
	static native int java_sky_ctrl_set_cabc(String value);
	static native int java_sky_ctrl_set_sharpness(int value);
	static native int java_sky_ctrl_send_cmds(int mode, int [] value);
	static native int java_sky_ctrl_set_cmds(String value);
	static native String java_sky_ctrl_get_cabc();
	static native int java_sky_ctrl_get_sharpness();
	static native String java_sky_ctrl_get_cmds();
	static native int java_sky_ctrl_set_backlight_cmds(String value);
	static native int java_sky_ctrl_mdm_prevent_upgrade(int req_cmd);
	static native int java_sky_ctrl_set_eco(int flag);
	static native int java_sky_ctrl_get_eco();


	/**
	 * Used by Sky_Ctrl_Lcd's log line only.
	 */
	private static final String TAG = "sky ctrl driver";

	/**
	 * Cable type codes run consecutively from 0 to 6.
	 */
	public static final int NO_CABLE = 0;
	public static final int STANDARD_CABLE = 1;
	public static final int FACTORY_CABLE = 2;
	public static final int TA_CABLE = 3;
	public static final int WIRELESS_CABLE = 4;
	public static final int UNKNOWN_CABLE = 5;
	public static final int INVALID_CABLE = 6;

	/**
	 * For 0 through 16 the suffix repeats the value. After that the sequence skips 17 and 19, with
	 * ATC_2B at 18 and the last three at 20, 21 and 22.
	 */
	public static final int FSM_STATE_OFF_0 = 0;
	public static final int FSM_STATE_ON_CHG_HIGHI_1 = 1;
	public static final int FSM_STATE_ATC_2A = 2;
	public static final int FSM_STATE_ON_BAT_3 = 3;
	public static final int FSM_STATE_ATC_FAIL_4 = 4;
	public static final int FSM_STATE_DELAY_5 = 5;
	public static final int FSM_STATE_ON_CHG_AND_BAT_6 = 6;
	public static final int FSM_STATE_FAST_CHG_7 = 7;
	public static final int FSM_STATE_TRKL_CHG_8 = 8;
	public static final int FSM_STATE_CHG_FAIL_9 = 9;
	public static final int FSM_STATE_EOC_10 = 10;
	public static final int FSM_STATE_ON_CHG_VREGOK_11 = 11;
	public static final int FSM_STATE_BATFETDET_START_12 = 12;
	public static final int FSM_STATE_ATC_PAUSE_13 = 13;
	public static final int FSM_STATE_FAST_CHG_PAUSE_14 = 14;
	public static final int FSM_STATE_TRKL_CHG_PAUSE_15 = 15;
	public static final int FSM_STATE_BATFETDET_END_16 = 16;
	public static final int FSM_STATE_ATC_2B = 18;
	public static final int FSM_STATE_START_BOOT = 20;
	public static final int FSM_STATE_FLCB_VREGOK = 21;
	public static final int FSM_STATE_FLCB = 22;

	/**
	 * Sky_Ctrl_Lcd forwards req_cmd unchanged and does not check it against these values.
	 */
	public static final int REQ_CMD_LCD_RESET = 0;
	public static final int REQ_CMD_LCD_FORCE_ONOFF_SET = 1;

	/**
	 * Plain fields that start false. Assigning one does not call the matching native setters such
	 * as native_ChargerMonitor_Set_PmChgTest, so native code sees a change only when a caller also
	 * invokes the setter.
	 */
	public boolean pm_chg_test = false;
	public boolean charging_setting = false;
	public boolean factory_cable_enable = false;

	/**
	 * Default to zero and have no synchronization or accessors, so a reader sees whatever a caller
	 * last assigned.
	 */
	public double mCableId;
	public int mIbattmax;
	public int mIusbmax;
	public int mIbattcurr;
	public double mBattId;
	public int mFSMState;
	public int mCableType;
	public int mAICL;

    /**
     * Static and public, so these can be called without an instance, unlike the ChargerMonitor
     * start, stop and update methods above.
     */
    public static native boolean native_ChargingTest_get_ctrl();
    public static native void native_ChargingTest_Ctrl(boolean start);
	public static native void native_ChargerMonitor_Set_PmChgTest(boolean enable);
	public static native void native_ChargerMonitor_Set_factorycable(boolean enable);
	public static native void native_ChargerMonitor_Set_chargingSetting(boolean enable);

};
