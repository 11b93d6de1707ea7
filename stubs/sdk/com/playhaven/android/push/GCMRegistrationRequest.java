/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.push;

import android.content.Context;

import com.playhaven.android.PlayHaven;

public class GCMRegistrationRequest {
	public void register(Context context) {
		PlayHaven.send("gcm");
	}
}
