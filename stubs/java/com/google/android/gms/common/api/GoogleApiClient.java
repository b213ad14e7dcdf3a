// Stand-in for Google Play services' GoogleApiClient. No Play services app is needed: connect() succeeds
// as soon as the platform location service (android.location.LocationManager) is there, and the result is
// reported on the main thread like the real client does.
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

	public static final class Builder {
		private final Context context;
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();
		private final List<Api> apis = new ArrayList<Api>();

		public Builder(Context context) {
			this.context = context;
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
			this.callbacks.add(callbacks);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		public Builder addApi(Api api) {
			apis.add(api);
			return this;
		}

		public GoogleApiClient build() {
			if (apis.isEmpty()) {
				throw new IllegalStateException("must call addApi() to add at least one API");
			}
			return new GoogleApiClient(this);
		}
	}

	private static final int DISCONNECTED = 0, CONNECTING = 1, CONNECTED = 2;

	private final Context context;
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private final List<Api> apis;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private int state = DISCONNECTED;

	private GoogleApiClient(Builder b) {
		context = b.context;
		callbacks = b.callbacks;
		failedListeners = b.failedListeners;
		apis = b.apis;
	}

	public Context getContext() {
		return context;
	}

	/** Does nothing while connecting or connected; the outcome is posted to the main looper. */
	public void connect() {
		if (state != DISCONNECTED) {
			return;
		}
		state = CONNECTING;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state != CONNECTING) {
					return; // disconnected meanwhile
				}
				// The only API served here is location, which needs the platform location service.
				if (context.getSystemService(Context.LOCATION_SERVICE) == null) {
					state = DISCONNECTED;
					for (OnConnectionFailedListener l : new ArrayList<OnConnectionFailedListener>(failedListeners)) {
						l.onConnectionFailed(new ConnectionResult(ConnectionResult.SERVICE_MISSING));
					}
					return;
				}
				state = CONNECTED;
				for (ConnectionCallbacks c : new ArrayList<ConnectionCallbacks>(callbacks)) {
					c.onConnected(null);
				}
			}
		});
	}

	public void disconnect() {
		state = DISCONNECTED;
	}

	public void reconnect() {
		disconnect();
		connect();
	}

	public boolean isConnected() {
		return state == CONNECTED;
	}

	public boolean hasConnectedApi(Api api) {
		return isConnected() && apis.contains(api);
	}
}
