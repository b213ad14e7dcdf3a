// Stand-in for Google Play services' LocationServices (API and FusedLocationApi). Works over the platform
// android.location.LocationManager: the last location is the newest last-known fix of the enabled providers,
// and updates come from platform listeners on those providers, delivered on the main looper.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.Map;

public class LocationServices {

	public static final Api API = new Api("LocationServices.API");

	public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();

	public static final class FusedLocationProviderApi {
		private final Map<LocationListener, android.location.LocationListener> updates =
				new HashMap<LocationListener, android.location.LocationListener>();

		private FusedLocationProviderApi() {
		}

		private static LocationManager manager(GoogleApiClient client) {
			if (!client.hasConnectedApi(API)) {
				throw new IllegalStateException("GoogleApiClient is not connected to " + API);
			}
			return (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		}

		/** Newest last-known fix among the enabled providers, or null. */
		public Location getLastLocation(GoogleApiClient client) {
			LocationManager lm = manager(client);
			Location best = null;
			for (String provider : lm.getProviders(true)) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime())) {
					best = l;
				}
			}
			return best;
		}

		/** Replaces any earlier request of the same listener. */
		public void requestLocationUpdates(GoogleApiClient client, LocationRequest request,
				final LocationListener listener) {
			LocationManager lm = manager(client);
			removeLocationUpdates(client, listener);
			android.location.LocationListener platform = new android.location.LocationListener() {
				@Override
				public void onLocationChanged(Location location) {
					listener.onLocationChanged(location);
				}
			};
			updates.put(listener, platform);
			for (String provider : lm.getProviders(true)) {
				lm.requestLocationUpdates(provider, request.getInterval(), 0, platform, Looper.getMainLooper());
			}
		}

		public void removeLocationUpdates(GoogleApiClient client, LocationListener listener) {
			LocationManager lm = manager(client);
			android.location.LocationListener platform = updates.remove(listener);
			if (platform != null) {
				lm.removeUpdates(platform);
			}
		}
	}
}
