/* Stand-in for Google Play services (the old API; not served by any registry): the token names its account and scope. */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;

public class GoogleAuthUtil {
	public static String getToken(Context context, String accountName, String scope, Bundle extras) throws IOException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("BadUsername");
		}
		return "token:" + accountName + ":" + scope;
	}
}
