/* Stand-in for the SponsorPay SDK (not served by any registry): the video offer's activity. */
package com.sponsorpay.publisher.mbe;

import android.app.Activity;

public class SPBrandEngageActivity extends Activity {
}
