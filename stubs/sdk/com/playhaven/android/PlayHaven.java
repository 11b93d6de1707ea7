/* Stand-in for the PlayHaven SDK (not served by any registry): configure checks its keys; every request sent is kept in order. */
package com.playhaven.android;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class PlayHaven {
	public static String token, secret, gcmId;
	// Each entry: "open", "gcm" or "purchase SKU RESULT"
	public static final List<String> sent = new ArrayList<String>();

	public static void configure(Context context, String token, String secret, String gcmId) throws PlayHavenException {
		if (token == null || token.isEmpty() || secret == null || secret.isEmpty()) {
			throw new PlayHavenException("token and secret are required");
		}
		PlayHaven.token = token;
		PlayHaven.secret = secret;
		PlayHaven.gcmId = gcmId;
	}

	public static synchronized void send(String request) {
		sent.add(request);
		Log.i("PlayHaven", "sent " + request);
	}
}
