/* Stand-in for the SponsorPay SDK (not served by any registry). */
package com.sponsorpay.utils;

public class SponsorPayLogger {
	public static boolean logging = false;

	public static void enableLogging(boolean enable) {
		logging = enable;
	}
}
