/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.common.api;

public final class Scope {
	public final String uri;

	public Scope(String uri) {
		this.uri = uri;
	}
}
