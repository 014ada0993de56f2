/*
 * Starts ServiceShake when a boot-completed broadcast arrives and the stored active preference is
 * true. The preference key comes from the GlobalVariable singleton and is read through Utils. A
 * null action, any other action or a false preference leaves the service unstarted.
 */
package dd.wallchange.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import dd.wallchange.utils.GlobalVariable;
import dd.wallchange.utils.Utils;

public class BootBroadcastReceiver extends BroadcastReceiver {

	static final String ACTION = "android.intent.action.BOOT_COMPLETED";
	private GlobalVariable gVariable;

	@Override
	public void onReceive(Context context, Intent intent) {
		
		gVariable = GlobalVariable.getInstance();
		Log.d("PhoneOn", String.valueOf(Utils.getBooleanPreference(gVariable.getPrefActive())));
		
		String action = intent.getAction();
		if (action != null && action.equals(ACTION) && Utils.getBooleanPreference(gVariable.getPrefActive())) {
			// Action on boot
			Intent serviceIntent = new Intent(context, ServiceShake.class);

			context.startService(serviceIntent);
		}
	}

}
