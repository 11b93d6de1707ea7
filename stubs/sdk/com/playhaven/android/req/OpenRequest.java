/* Stand-in for the PlayHaven SDK (not served by any registry). */
package com.playhaven.android.req;

import android.content.Context;

import com.playhaven.android.PlayHaven;

public class OpenRequest {
	public void send(Context context) {
		PlayHaven.send("open");
	}
}
