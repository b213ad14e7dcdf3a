// Stand-in for Google Maps' Marker: a pin kept on a GoogleMap stand-in; its info window is shown in the
// MapFragment's view (see GoogleMap.showInfoWindow).
package com.google.android.gms.maps.model;

import android.view.View;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {
	private final GoogleMap map;
	private final LatLng position;
	private final String title;
	private final BitmapDescriptor icon;

	public Marker(GoogleMap map, MarkerOptions options) {
		if (options.getPosition() == null) {
			throw new IllegalArgumentException("no position is set");
		}
		this.map = map;
		position = options.getPosition();
		title = options.getTitle();
		icon = options.getIcon();
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public void remove() {
		map.remove(this);
	}

	public void showInfoWindow() {
		map.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		if (isInfoWindowShown()) {
			map.hideInfoWindow();
		}
	}

	public boolean isInfoWindowShown() {
		return map.getInfoWindowMarker() == this;
	}

	/** The view shown as this marker's info window, or null. */
	public View getInfoWindowView() {
		return isInfoWindowShown() ? map.getInfoWindowView() : null;
	}
}
