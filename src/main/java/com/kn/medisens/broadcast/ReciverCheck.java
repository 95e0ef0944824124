/*
 * Posts a status bar notification that opens GetNotificationActivity. It picks the ticker, title
 * and text from the static VaccinationsActivity.flag, which the receiver reads on each broadcast.
 */
package com.kn.medisens.broadcast;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.kn.medisens.GetNotificationActivity;
import com.kn.medisens.R;
import com.kn.medisens.VaccinationsActivity;

public class ReciverCheck extends BroadcastReceiver {
	
	NotificationManager manager;
	Notification notification;
	
	/**
	 * Used as the notification id: 1 or 2, matching the flag value.
	 */
	int intFLAG;

	@Override
	public void onReceive(Context context, Intent intent) {

		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		if (VaccinationsActivity.flag == 1) {
			notification = new Notification(R.drawable.icon, "WellChild", System.currentTimeMillis());
		}

		if (VaccinationsActivity.flag == 2) {
			notification = new Notification(R.drawable.icon, "Hello Ranchi", System.currentTimeMillis());
		}

		Intent intent_getNoti = new Intent(context.getApplicationContext(), GetNotificationActivity.class);
		// Request code 0 and flags 0 give one PendingIntent for this activity intent, shared by
		// both kinds of notification.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent_getNoti, 0);

		if (VaccinationsActivity.flag == 1) {
			notification.setLatestEventInfo(context, "WellChild Doc talk", "Upcoming events", pendingIntent);
			intFLAG=1;
		}

		if (VaccinationsActivity.flag == 2) {
			notification.setLatestEventInfo(context, "Hello Ranchi", "tab", pendingIntent);
			intFLAG=2;
		}

		// FLAG_AUTO_CANCEL removes the notification when the user taps it.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		// With a null tag and id intFLAG, a new notification for the same flag replaces the one
		// already shown instead of adding another.
		manager.notify(null, intFLAG, notification);
	}
}
