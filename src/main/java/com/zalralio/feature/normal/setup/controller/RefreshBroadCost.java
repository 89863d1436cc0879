/*
 * A repeating alarm re-runs CoreBroadCast.refresh, which reschedules the reminder alarm from the
 * stored reminders. register starts this alarm at the current time and unRegister cancels it.
 */
package com.zalralio.feature.normal.setup.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class RefreshBroadCost extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		CoreBroadCast.refresh(context);
	}
	
	public static void register(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RefreshBroadCost.class);
		
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
		long time = System.currentTimeMillis();
		// The interval 1*60*1000*24 evaluates to 1,440,000 ms, which is 24 minutes. With
		// setInexactRepeating, the system may shift each delivery.
		am.setInexactRepeating(AlarmManager.RTC_WAKEUP, time, 1*60*1000*24, pi);
	}
	
	public static void unRegister(Context context) {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, RefreshBroadCost.class);
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
		am.cancel(pi);
	}

}
