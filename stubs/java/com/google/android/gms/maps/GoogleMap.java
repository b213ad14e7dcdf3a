// Stand-in for Google Maps' GoogleMap. Nothing is drawn: the map keeps what the code puts on it (markers,
// tile overlays, camera, map type, info window adapter) so it can be read back, and shows a marker's info
// window inside the MapFragment's view.
package com.google.android.gms.maps;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.TileOverlay;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
	public static final int MAP_TYPE_NONE = 0;
	public static final int MAP_TYPE_NORMAL = 1;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private static final float MAX_ZOOM = 21;

	private final MapFragment fragment;
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TileOverlay> overlays = new ArrayList<TileOverlay>();
	private final UiSettings uiSettings = new UiSettings();
	private LatLng cameraTarget = new LatLng(0, 0); // opening view: the whole world
	private float cameraZoom = 2;
	private int mapType = MAP_TYPE_NORMAL;
	private boolean myLocationEnabled;
	private InfoWindowAdapter infoWindowAdapter;
	private Marker infoWindowMarker;
	private View infoWindowView;

	GoogleMap(MapFragment fragment) {
		this.fragment = fragment;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker m = new Marker(this, options);
		markers.add(m);
		return m;
	}

	public TileOverlay addTileOverlay(TileOverlayOptions options) {
		TileOverlay o = new TileOverlay(this, options.getTileProvider());
		overlays.add(o);
		return o;
	}

	/** Removes every marker and tile overlay. */
	public void clear() {
		for (Marker m : new ArrayList<Marker>(markers)) {
			m.remove();
		}
		for (TileOverlay o : new ArrayList<TileOverlay>(overlays)) {
			o.remove();
		}
	}

	/** Called by Marker.remove(). */
	public void remove(Marker marker) {
		if (marker == infoWindowMarker) {
			hideInfoWindow();
		}
		markers.remove(marker);
	}

	/** Called by TileOverlay.remove(). */
	public void remove(TileOverlay overlay) {
		overlays.remove(overlay);
	}

	public void moveCamera(CameraUpdate update) {
		cameraTarget = update.target;
		if (update.bounds == null) {
			cameraZoom = Math.min(MAX_ZOOM, Math.max(0, update.zoom));
		} else {
			cameraZoom = fitZoom(update.bounds, update.padding);
		}
	}

	/** No animation: the camera is moved at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	// Largest zoom at which the bounds fit the map view less the padding (the world is 256 dp wide at zoom 0).
	private float fitZoom(LatLngBounds b, int padding) {
		DisplayMetrics dm = fragment.getActivity().getResources().getDisplayMetrics();
		View v = fragment.getView();
		int w = v != null && v.getWidth() > 0 ? v.getWidth() : dm.widthPixels;
		int h = v != null && v.getHeight() > 0 ? v.getHeight() : dm.heightPixels;
		double wDp = Math.max(1, w - 2 * padding) / dm.density;
		double hDp = Math.max(1, h - 2 * padding) / dm.density;
		double lngFraction = (b.northeast.longitude - b.southwest.longitude) / 360;
		double latFraction = (mercator(b.northeast.latitude) - mercator(b.southwest.latitude)) / (2 * Math.PI);
		double zoom = Math.min(log2(wDp / 256 / lngFraction), log2(hDp / 256 / latFraction));
		return (float) Math.min(MAX_ZOOM, Math.max(0, zoom));
	}

	private static double mercator(double lat) {
		return Math.log(Math.tan(Math.PI / 4 + Math.toRadians(lat) / 2));
	}

	private static double log2(double x) {
		return Math.log(x) / Math.log(2);
	}

	public void setMapType(int type) {
		mapType = type;
	}

	public int getMapType() {
		return mapType;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return myLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter() {
		return infoWindowAdapter;
	}

	public List<Marker> getMarkers() {
		return new ArrayList<Marker>(markers);
	}

	public List<TileOverlay> getTileOverlays() {
		return new ArrayList<TileOverlay>(overlays);
	}

	public LatLng getCameraTarget() {
		return cameraTarget;
	}

	public float getCameraZoom() {
		return cameraZoom;
	}

	/**
	 * Called by Marker.showInfoWindow(): the adapter's window (else its contents), else a TextView with the
	 * title; with neither a view nor a title nothing happens, as on the real map.
	 */
	public void showInfoWindow(Marker marker) {
		Context context = fragment.getActivity();
		View window = null;
		if (infoWindowAdapter != null) {
			window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
		}
		if (window == null && marker.getTitle() != null) {
			TextView title = new TextView(context);
			title.setText(marker.getTitle());
			window = title;
		}
		if (window == null) {
			return;
		}
		hideInfoWindow();
		infoWindowMarker = marker;
		infoWindowView = window;
		ViewGroup frame = (ViewGroup) fragment.getView();
		if (frame != null) {
			frame.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		}
	}

	public void hideInfoWindow() {
		if (infoWindowView != null && infoWindowView.getParent() != null) {
			((ViewGroup) infoWindowView.getParent()).removeView(infoWindowView);
		}
		infoWindowMarker = null;
		infoWindowView = null;
	}

	public Marker getInfoWindowMarker() {
		return infoWindowMarker;
	}

	public View getInfoWindowView() {
		return infoWindowView;
	}
}
