/* Stand-in for comScore's analytics SDK (not served by any registry): keeps what it is told. */
package com.comscore.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Every call only stores a value or logs it here, while comScore's own SDK reports to its servers.
 */
public class comScore {
	public static Context appContext;
	public static String customerC2, publisherSecret, appName;
	public static boolean foreground = false;

	public static void setAppContext(Context context) {
		appContext = context;
	}

	public static void setCustomerC2(String c2) {
		customerC2 = c2;
	}

	public static void setPublisherSecret(String secret) {
		publisherSecret = secret;
	}

	public static void setAppName(String name) {
		appName = name;
		Log.i("comScore", "app " + name + " for customer " + customerC2);
	}

	public static void onEnterForeground() {
		foreground = true;
		Log.i("comScore", "foreground");
	}

	public static void onExitForeground() {
		foreground = false;
		Log.i("comScore", "background");
	}
}
