/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;
import com.playhaven.android.data.Purchase;

public class PurchaseTrackingRequest {
	private Purchase purchase;

	public PurchaseTrackingRequest(Purchase purchase) {
		this.purchase = purchase;
	}

	public void send(Context context) {
		PlayHaven.send("purchase " + purchase);
	}
}
