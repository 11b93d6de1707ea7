/* Stand-in for Google Play services (the old API; not served by any registry). */
package com.google.android.gms.common.api;

public final class Status implements Result {
	private final int code;

	public Status(int code) {
		this.code = code;
	}

	public int getStatusCode() {
		return code;
	}

	public Status getStatus() {
		return this;
	}

	@Override
	public String toString() {
		return "Status{statusCode=" + code + "}";
	}
}
