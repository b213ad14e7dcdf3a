package com.cyvator.WeatherForecastPro.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Last known device location from the platform LocationManager (GPS, then network provider).
 */
public class GPSTracker {

	/** Set by getLocation: true when the GPS or the network provider is enabled. */
	public boolean canGetLocation;
	private final LocationManager locationManager;

	public GPSTracker(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** The newest last known fix of the enabled providers, or null when there is none. */
	public Location getLocation() {
		Location best = null;
		canGetLocation = false;
		for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
			if (locationManager.isProviderEnabled(provider)) {
				canGetLocation = true;
				try {
					Location location = locationManager.getLastKnownLocation(provider);
					if (location != null && (best == null || location.getTime() > best.getTime())) {
						best = location;
					}
				} catch (SecurityException e) {
					e.printStackTrace();
				}
			}
		}
		return best;
	}
}
