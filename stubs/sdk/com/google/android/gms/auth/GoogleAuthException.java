/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.auth;

public class GoogleAuthException extends Exception {
	public GoogleAuthException(String message) {
		super(message);
	}
}
