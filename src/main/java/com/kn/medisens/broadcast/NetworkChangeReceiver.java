/*
 * Reacts to a connectivity broadcast by showing the status string from NetworkUtil as a long
 * toast. When that string equals "enabled", ignoring case, it also starts PushdateServices.
 */
package com.kn.medisens.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.kn.medisens.services.PushdateServices;
import com.kn.medisens.utils.NetworkUtil;

public class NetworkChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive( Context context, Intent intent) {

		String string_netCheck = NetworkUtil.getConnectivityStatusString(context);
		Toast.makeText(context, string_netCheck, Toast.LENGTH_LONG).show();
		
		// Any other status only shows the toast; the service is not started.
		if(string_netCheck.equalsIgnoreCase("enabled")) {
			
			Intent intent_services=new Intent(context,PushdateServices.class);
			context.startService(intent_services);
		}
	}

}
