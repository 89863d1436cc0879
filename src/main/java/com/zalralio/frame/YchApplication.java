/*
 * Holds the process-wide application object. onCreate publishes it as instance and sets up the
 * network layer through VolleyFrame.initVolley with image and file caches and a network config,
 * while the welcome flag lets the splash show once per process.
 */
package com.zalralio.frame;

import android.app.Application;
import android.view.View;

import com.zalralio.frame.cache.YchFileCache;
import com.zalralio.frame.cache.YchImageCache;
import com.zalralio.frame.config.NetConfig;
import com.zalralio.network.volley.VolleyFrame;

public class YchApplication extends Application{
	
	public static YchApplication instance;
	
	private boolean isWelcomed = false;

	private View frame;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		VolleyFrame.initVolley(getApplicationContext(), new YchImageCache(), new YchFileCache(), new NetConfig());
	}

	public boolean isWelcome(){
		return isWelcomed;
	}
	
	public void setWelcomeStatus(boolean yes){
		isWelcomed = yes;
	}

	public View getFrame() {
		return frame;
	}

	public void setFrame(View frame) {
		this.frame = frame;
	}
}
