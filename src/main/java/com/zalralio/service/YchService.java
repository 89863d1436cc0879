/*
 * A started, unbound service whose only work is registering RefreshBroadCost with itself in
 * onCreate; onCreate runs once per service instance, so repeated startService calls do not
 * register again.
 */
package com.zalralio.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.zalralio.feature.normal.setup.controller.RefreshBroadCost;

/**
 * 后台服务:创建时启动提醒的定时刷新。
 */
public class YchService extends Service {

	public static void startService(Context context) {
		context.startService(new Intent(context, YchService.class));
	}

	@Override
	public void onCreate() {
		super.onCreate();
		RefreshBroadCost.register(this);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

}
