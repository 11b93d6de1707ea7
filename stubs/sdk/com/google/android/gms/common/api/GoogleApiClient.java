/* Stand-in for Google Play services (the old API; not served by any registry): connect always succeeds, reported on the main looper as the service does, unless a disconnect comes first. */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

public class GoogleApiClient {
	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);
		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final GoogleApiClient client = new GoogleApiClient();

		public Builder(Context context) {
		}

		public Builder addApi(Api api) {
			client.apis.add(api.name);
			return this;
		}

		public Builder addScope(Scope scope) {
			client.scopes.add(scope.uri);
			return this;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			client.callbacks = callbacks;
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			return this;
		}

		public GoogleApiClient build() {
			return client;
		}
	}

	public final List<String> apis = new ArrayList<String>();
	public final List<String> scopes = new ArrayList<String>();
	private ConnectionCallbacks callbacks;
	private boolean connecting = false;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public void connect() {
		connecting = true;
		handler.post(new Runnable() {
			public void run() {
				if (connecting) {
					connecting = false;
					callbacks.onConnected(null);
				}
			}
		});
	}

	// Also cancels a connect under way
	public void disconnect() {
		connecting = false;
	}

	public void reconnect() {
		disconnect();
		connect();
	}
}
