// Stand-in for Google Analytics' GoogleAnalytics: hands out trackers; nothing is ever sent.
package com.google.android.gms.analytics;

import android.content.Context;

public final class GoogleAnalytics {
	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics();
		}
		return instance;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId, 0);
	}

	/** A tracker configured by an XML resource. */
	public Tracker newTracker(int configResId) {
		return new Tracker(null, configResId);
	}
}
