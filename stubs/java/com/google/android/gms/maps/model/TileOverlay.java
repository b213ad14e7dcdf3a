// Stand-in for Google Maps' TileOverlay: a tile layer kept on a GoogleMap stand-in, with the tile cache the
// map would draw from (getTile asks the provider once per tile until clearTileCache).
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.HashMap;
import java.util.Map;

public final class TileOverlay {
	private final GoogleMap map;
	private final TileProvider tileProvider;
	private final Map<String, Tile> cache = new HashMap<String, Tile>();

	public TileOverlay(GoogleMap map, TileProvider tileProvider) {
		this.map = map;
		this.tileProvider = tileProvider;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public Tile getTile(int x, int y, int zoom) {
		String key = zoom + "/" + x + "/" + y;
		if (!cache.containsKey(key)) {
			cache.put(key, tileProvider.getTile(x, y, zoom));
		}
		return cache.get(key);
	}

	public void clearTileCache() {
		cache.clear();
	}

	public void remove() {
		map.remove(this);
	}
}
