/* Stand-in for Google Play services (the old API; not served by any registry): app state kept per key; load gives back what update or resolve stored. */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
	public static final Api API = new Api("appstate");
	public static final Scope SCOPE_APP_STATE = new Scope("https://www.googleapis.com/auth/appstate");

	public interface StateResult extends Result {
		StateLoadedResult getLoadedResult();
		StateConflictResult getConflictResult();
	}

	public interface StateLoadedResult extends Result {
		int getStateKey();
		byte[] getLocalData();
	}

	public interface StateConflictResult extends Result {
		int getStateKey();
		String getResolvedVersion();
		byte[] getLocalData();
		byte[] getServerData();
	}

	public static final Map<Integer, byte[]> states = new HashMap<Integer, byte[]>();

	/**
	 * Results here always succeed at once and never carry a conflict, which the real service can
	 * report; a key never stored gives null data.
	 */
	public static PendingResult<StateResult> load(GoogleApiClient client, final int stateKey) {
		final byte[] data = states.get(stateKey);
		return new PendingResult<StateResult>(new StateResult() {
			public Status getStatus() {
				return new Status(CommonStatusCodes.SUCCESS);
			}

			public StateLoadedResult getLoadedResult() {
				return new StateLoadedResult() {
					public Status getStatus() {
						return new Status(CommonStatusCodes.SUCCESS);
					}

					public int getStateKey() {
						return stateKey;
					}

					public byte[] getLocalData() {
						return data;
					}
				};
			}

			public StateConflictResult getConflictResult() {
				return null;
			}
		});
	}

	public static void update(GoogleApiClient client, int stateKey, byte[] data) {
		states.put(stateKey, data);
	}

	/**
	 * resolvedVersion is ignored here, and the data simply replaces whatever the key held.
	 */
	public static void resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData) {
		states.put(stateKey, resolvedData);
	}
}
