/* Stand-in for the SponsorPay SDK (not served by any registry): start needs an app id. */
package com.sponsorpay;

import android.app.Activity;
import android.util.Log;

public class SponsorPay {
	public static String appId;

	public static String start(String appId, String userId, String securityToken, Activity activity) {
		if (appId == null || appId.isEmpty()) {
			throw new IllegalArgumentException("An app id is required");
		}
		Log.i("SponsorPay", "started " + appId);
		SponsorPay.appId = appId;
		return appId;
	}
}
