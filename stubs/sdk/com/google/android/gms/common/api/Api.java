/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.common.api;

public final class Api {
	public final String name;

	public Api(String name) {
		this.name = name;
	}
}
