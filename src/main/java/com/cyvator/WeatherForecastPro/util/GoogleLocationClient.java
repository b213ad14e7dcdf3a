/*
 * Wraps a Google Play services GoogleApiClient that uses the fused location API and reports
 * results to one LocationChangedListener. The constructor builds the client and a balanced-power
 * request but does not connect; the owner calls onStart to connect, onResume to start updates and
 * onStop to remove them. On connect, the last known location is cached in mLastLocation and passed
 * to the listener, and updates start when that fix is missing or a coordinate is not positive.
 * After that, the update callback forwards only locations that differ from the cached one. The
 * listener must be set before connecting, because every callback calls it directly.
 */
package com.cyvator.WeatherForecastPro.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.cyvator.WeatherForecastPro.R;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.GoogleApiClient.ConnectionCallbacks;
import com.google.android.gms.common.api.GoogleApiClient.OnConnectionFailedListener;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;

public class GoogleLocationClient {

	// Parameters for location updates
	private LocationRequest mLocationRequest;

	private LocationChangedListener mListener;
	private String TAG = "GoogleLocationClient";

	private boolean fromOnCreate;

	/**
	 * Holds the last location that was forwarded or read on connect; it is public and also
	 * writable through setLastLocation.
	 */
	public Location mLastLocation;
	private GoogleApiClient mGoogleApiClient;
	private Context context;

	public GoogleLocationClient(Context context) {
		this.context = context;
		buildGoogleApiClient(false);
	}

	public void setOnLocationChangedListener(LocationChangedListener listener) {
		this.mListener = listener;
	}

	public Location getLastLocation() {
		return mLastLocation;
	}

	public void setLastLocation(Location location) {
		mLastLocation = location;
	}

	/**
	 * Interface used to notify location changed
	 */
	public interface LocationChangedListener {

		public void onConnectionFailed(ConnectionResult lResult);

		public void onConnected(Location location);

		public void onLocationChanged(Location location);
	}

	LocationListener locationChanged = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			try {
				// Any real fix is accepted; only (0, 0), which means no fix, is ignored.
				if (location != null && (location.getLatitude() != 0
						|| location.getLongitude() != 0)) {
					// The first real fix is always forwarded. After that, a fix goes through only
					// if its latitude or longitude differs exactly from the cached one, so the
					// same position reported twice reaches the listener once.
					if (mLastLocation == null) {
						mLastLocation = location;
						mListener.onLocationChanged(location);
					} else if (mLastLocation.getLatitude() != location
							.getLatitude()
							|| mLastLocation.getLongitude() != location
							.getLongitude()) {
						mLastLocation = location;
						mListener.onLocationChanged(location);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	ConnectionCallbacks connectionCallBacks = new ConnectionCallbacks() {
		@Override
		public void onConnectionSuspended(int cause) {
			// A suspended connection is reconnected at once, with no delay or retry limit.
			try {
				Log.e(TAG, "Connection suspended");
				mGoogleApiClient.connect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onConnected(Bundle connectionHint) {
			try {
				// The listener is told about the last known location even when it is null. Updates
				// then start if there is no fix or its latitude or longitude is not above zero.
				mLastLocation = LocationServices.FusedLocationApi
						.getLastLocation(mGoogleApiClient);
				mListener.onConnected(mLastLocation);
				if (mLastLocation != null) {
					Log.e(TAG, mLastLocation.getLatitude() + " "
							+ mLastLocation.getLongitude());
				} else {
					Log.e(TAG, "Location is null");
				}
				if (mLastLocation == null
						|| mLastLocation.getLatitude() <= 0
						|| mLastLocation.getLongitude() <= 0) {
					startLocationUpdates();
				}
			} catch (SecurityException e) {
				e.printStackTrace();
			}
		}
	};
	OnConnectionFailedListener connectionFailedListener = new OnConnectionFailedListener() {
		@Override
		public void onConnectionFailed(ConnectionResult result) {
			try {
				Log.e(TAG, "Connection failed: ConnectionResult.getErrorCode() = "
						+ result.getErrorCode());
				// The failure result is handed to the listener, which decides how to resolve it.
				mListener.onConnectionFailed(result);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * The client is created only once and reused afterwards. tobeReconnect makes an existing
	 * client reconnect, which runs onConnected again when it succeeds. If building throws, the
	 * error is printed and mGoogleApiClient stays null.
	 */
	protected synchronized void buildGoogleApiClient(boolean tobeReconnect) {
		if (mGoogleApiClient == null) {
			try {
				mGoogleApiClient = new GoogleApiClient.Builder(context)
						.addConnectionCallbacks(connectionCallBacks)
						.addOnConnectionFailedListener(connectionFailedListener)
						.addApi(LocationServices.API).build();
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
		if (tobeReconnect) {
			mGoogleApiClient.reconnect();
		}
		if (mLocationRequest == null) {
			createLocationRequest();
		}
	}

	protected void createLocationRequest() {
		try {
			if (mLocationRequest == null) {
				mLocationRequest = new LocationRequest();
				// Asks for an update about every 60 s (60000 ms) and accepts updates no faster
				// than every 15 s (15000 ms).
				mLocationRequest.setInterval(60000);
				mLocationRequest.setFastestInterval(15000);
				mLocationRequest.setPriority(LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Picks an action from the cached fix and the connection state. With no fix and a connected
	 * client, updates start. With a connected client and a fix where both coordinates are above
	 * zero, updates also start. Otherwise the method falls through to the reconnect branch below
	 * or just clears fromOnCreate.
	 */
	public void onResume() {
		try {
			if (mLastLocation == null) {
				if (mGoogleApiClient.isConnected()) {
					startLocationUpdates();
				}
			} else if (mGoogleApiClient.isConnected()
					&& mLastLocation != null
					&& mLastLocation.getLatitude() > 0
					&& mLastLocation.getLongitude() > 0) {
				startLocationUpdates();
			} else if (!fromOnCreate
					&& mGoogleApiClient.isConnected()
					&& (mLastLocation != null
					|| mLastLocation.getLatitude() <= 0
					&& mLastLocation.getLongitude() <= 0)) {
				// Reached when a fix is cached but a coordinate is zero or negative, for example
				// (-33.9, 151.2), the client is connected and fromOnCreate is false. The client is
				// then reconnected.
				buildGoogleApiClient(true);
			} else {
				// Reached when the client is not connected, or when fromOnCreate is set; only the
				// flag is cleared.
				fromOnCreate = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A SecurityException, raised when location permission is missing, is caught here, so updates
	 * never start and the listener hears nothing.
	 */
	protected void startLocationUpdates() {
		try {
			LocationServices.FusedLocationApi.requestLocationUpdates( mGoogleApiClient, mLocationRequest, locationChanged);
		} catch (SecurityException e) {
			e.printStackTrace();
		}
	}

	protected void stopLocationUpdates() {
		try {
			// Updates are removed only while connected. A client that is not connected leaves the
			// request untouched.
			if (mGoogleApiClient.isConnected()) {
				LocationServices.FusedLocationApi.removeLocationUpdates( mGoogleApiClient, locationChanged);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void onStop() {
		stopLocationUpdates();
	}

	public void onStart() {
		try {
			 if (mGoogleApiClient != null && !mGoogleApiClient.isConnected()) {
				mGoogleApiClient.connect();
			} else {
				Log.e(TAG, "onStart connected");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The context passed in must be able to show a dialog, which normally means an Activity. The
	 * Settings button opens the system location-source settings screen.
	 */
	public void showSettingsAlertRegister() {
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);

		// Setting Dialog Title
		alertDialog.setTitle("GPS Settings");

		// Setting Dialog Message
		alertDialog.setMessage(context.getString(R.string.gps_not_enable));

		// On pressing Settings button
		alertDialog.setPositiveButton("Settings",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(intent);
					}
				});

		alertDialog.setNegativeButton("Cancel",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});

		// Showing Alert Message
		alertDialog.show();
	}
}
