// Stand-in for Google Maps' UrlTileProvider: fetches each tile image from the URL the subclass names.
package com.google.android.gms.maps.model;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public abstract class UrlTileProvider implements TileProvider {
	private final int width;
	private final int height;

	public UrlTileProvider(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public abstract URL getTileUrl(int x, int y, int zoom);

	/** Null when there is no URL or it cannot be read. */
	@Override
	public Tile getTile(int x, int y, int zoom) {
		URL url = getTileUrl(x, y, zoom);
		if (url == null) {
			return null;
		}
		try {
			InputStream in = url.openStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(buf, 0, n);
				}
				return new Tile(width, height, out.toByteArray());
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
