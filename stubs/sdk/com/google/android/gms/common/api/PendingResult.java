/* Stand-in for Google Play services (the old API; not served by any registry): the result is there at once and handed to the callback when it is set. */
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	private final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<R> callback) {
		callback.onResult(result);
	}
}
