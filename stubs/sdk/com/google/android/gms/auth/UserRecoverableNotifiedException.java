/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.auth;

public class UserRecoverableNotifiedException extends GoogleAuthException {
	public UserRecoverableNotifiedException(String message) {
		super(message);
	}
}
