/*
 * Handles a broadcast carrying an int extra under the key factorytestrssi, shows its value in a
 * toast and sets static fields of TDMBTestPlayerAdv from it.
 */
package com.almero.app.TDMBTestPlayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

public class TDMBTestPlayerReceiver extends BroadcastReceiver {
	
	public static final String FACTORY_REG_RECEIVER = "factorytestrssi";
	
	private static final String TAG = "TDMBTestPlayerAdv";
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i( TAG, "onReceive!!" );
		
		// A missing extra reads as 0 and takes the else branch.
		int factoryRssi = intent.getIntExtra( FACTORY_REG_RECEIVER, 0 );
		
		Toast.makeText( context, "TDMBTestPlayerReceiver = " + factoryRssi, Toast.LENGTH_SHORT ).show();
		
		if ( factoryRssi == 1 ) {
			TDMBTestPlayerAdv.mAutoScan = 1;
			TDMBTestPlayerAdv.mSendFunctionFlag = true;
		}
		else {
			// Any value other than 1 only clears the flag; mAutoScan keeps its previous value.
			TDMBTestPlayerAdv.mSendFunctionFlag = false;
		}
	}
	
}
