/*
 * Wraps two native calls from the sky_access_nand library. One logs its command, type and value
 * before passing them through. The other hands a caller-supplied int array to native code.
 */
package com.almero.test;

import android.util.Log;

public class Sky_access_nand {
    static {
        // Runs once when the class is initialized; if the library cannot be found, loadLibrary
        // throws UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("sky_access_nand");
    }

	static native int java_sky_accessnand_AccessValue(int req_cmd, int flag, int data);
	static native int java_sky_accessnand_ReadValue(int [] flag);

	public int Access_nand_int_value(int cmd, int type, int value) {
		Log.d("Access_nand_int_value", "cmd:"+cmd+" type: "+type+" value: "+value);
		return java_sky_accessnand_AccessValue(cmd, type, value);
	}

	public int Read_nand_int_value(int [] flag) {
		return java_sky_accessnand_ReadValue(flag);
	}

    private static final String TAG = "sky access nand";
}
