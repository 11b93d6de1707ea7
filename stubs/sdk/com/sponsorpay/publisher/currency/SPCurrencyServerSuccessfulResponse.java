/* Stand-in for the SponsorPay SDK (not served by any registry). */
package com.sponsorpay.publisher.currency;

public interface SPCurrencyServerSuccessfulResponse {
	double getDeltaOfCoins();
}
