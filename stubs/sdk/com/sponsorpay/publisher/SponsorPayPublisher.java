/* Stand-in for the SponsorPay SDK (not served by any registry): once started, a Brand Engage request always finds an offer. */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.currency.SPCurrencyServerListener;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;

public class SponsorPayPublisher {
	public static boolean coinNotification = true;
	public static int requests = 0;

	public static void displayNotificationForSuccessfullCoinRequest(boolean display) {
		coinNotification = display;
	}

	public static void getIntentForMBEActivity(Activity activity, SPBrandEngageRequestListener listener, SPCurrencyServerListener currencyListener) {
		requests++;
		if (SponsorPay.appId == null) {
			listener.onSPBrandEngageError("SponsorPay has not been started");
		} else {
			listener.onSPBrandEngageOffersAvailable(new Intent().setClassName(activity, "com.sponsorpay.publisher.mbe.SPBrandEngageActivity"));
		}
	}
}
