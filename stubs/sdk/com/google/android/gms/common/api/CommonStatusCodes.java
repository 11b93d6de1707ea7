/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.common.api;

public class CommonStatusCodes {
	public static final int SUCCESS = 0;
}
