/* Stand-in for the SponsorPay SDK (not served by any registry). */
package com.sponsorpay.publisher.mbe;

import android.content.Intent;

public interface SPBrandEngageRequestListener {
	void onSPBrandEngageOffersAvailable(Intent intent);
	void onSPBrandEngageOffersNotAvailable();
	void onSPBrandEngageError(String message);
}
