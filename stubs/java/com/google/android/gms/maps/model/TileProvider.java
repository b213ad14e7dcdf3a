// Stand-in for Google Maps' TileProvider: gives the image of one map tile, or null for none.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
