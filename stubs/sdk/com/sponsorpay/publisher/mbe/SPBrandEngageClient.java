/* Stand-in for the SponsorPay SDK (not served by any registry). */
package com.sponsorpay.publisher.mbe;

public enum SPBrandEngageClient {
	INSTANCE;

	public boolean showRewardsNotification = true;

	public void setShowRewardsNotification(boolean show) {
		showRewardsNotification = show;
	}
}
