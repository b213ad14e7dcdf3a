/*
 * Application class that sets up app-wide services in onCreate, before any activity runs. It gets
 * the Firebase Analytics instance, initialises and then saves the shared-preference helper, and
 * opens the database helper with the name from resources and version 1. It also hands out Google
 * Analytics trackers, building each kind on its first request and caching it by enum key.
 */
package com.cyvator.WeatherForecastPro.ui;

import android.support.multidex.MultiDexApplication;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.cyvator.WeatherForecastPro.R;
import com.cyvator.WordlWeathrtForecast.storage.DatabaseUtil;
import com.cyvator.WordlWeathrtForecast.storage.SharedPreferenceUtil;

import java.util.HashMap;

public class WorldWeatherForecastPro extends MultiDexApplication {
	// The following line should be changed to include the correct property id.
	private static final String PROPERTY_ID = "UA-XXXXXXXX-X";

	private FirebaseAnalytics firebaseAnalytics;

	public static int GENERAL_TRACKER = 0;

	public enum TrackerName {
		APP_TRACKER,
		GLOBAL_TRACKER,
		ECOMMERCE_TRACKER,
	}

	/**
	 * getTracker fills this map lazily, so it holds at most one Tracker per key.
	 */
	public HashMap<TrackerName, Tracker> mTrackers = new HashMap<TrackerName, Tracker>();

	@Override
	public void onCreate() {
		super.onCreate();

		firebaseAnalytics = FirebaseAnalytics.getInstance(this);

		SharedPreferenceUtil.init(this);
		SharedPreferenceUtil.save();

		DatabaseUtil.init(this, getString(R.string.dbname), 1, null);

	}

	/**
	 * Synchronized so that two threads asking for the same missing key cannot both build a
	 * tracker. APP_TRACKER is built from PROPERTY_ID and GLOBAL_TRACKER from the global_tracker
	 * XML. Any other key, which here means ECOMMERCE_TRACKER, is built from the ecommerce_tracker
	 * XML.
	 */
	synchronized public Tracker getTracker(TrackerName trackerId) {
		if (!mTrackers.containsKey(trackerId)) {
			Tracker t;
			GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
			if (trackerId == TrackerName.APP_TRACKER) {
				t = analytics.newTracker(PROPERTY_ID);
			} else if (trackerId == TrackerName.GLOBAL_TRACKER) {
				t = analytics.newTracker(R.xml.global_tracker);
			} else {
				t = analytics.newTracker(R.xml.ecommerce_tracker);
			}
			mTrackers.put(trackerId, t);
		}
		return mTrackers.get(trackerId);
	}
}
