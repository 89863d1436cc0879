/*
 * Stand-in for ShareSDK's framework entry point (cn.sharesdk.framework.ShareSDK), the third-party
 * share service the app was built against. Only the member the app calls is here.
 */
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	private static Context appContext;

	public static void initSDK(Context context) {
		// Only keeps the application context; the real ShareSDK.initSDK also sets up the SDK and
		// its share platforms.
		appContext = context.getApplicationContext();
	}

}
