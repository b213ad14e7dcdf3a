// Stand-in for Google Maps' UiSettings: keeps the map toolbar switch.
package com.google.android.gms.maps;

public final class UiSettings {
	private boolean mapToolbarEnabled = true;

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}
}
