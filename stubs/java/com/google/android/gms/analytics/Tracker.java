// Stand-in for Google Analytics' Tracker: keeps its tracking id or configuration resource; sends nothing.
package com.google.android.gms.analytics;

public final class Tracker {
	private final String trackingId;
	private final int configResId;

	Tracker(String trackingId, int configResId) {
		this.trackingId = trackingId;
		this.configResId = configResId;
	}

	public String getTrackingId() {
		return trackingId;
	}

	public int getConfigResId() {
		return configResId;
	}
}
