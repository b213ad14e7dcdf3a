/*
 * Shows a url's image in an ImageView. A cache hit is set at once on the calling thread. A miss
 * starts a new thread that downloads and decodes the image, caches it, and posts the bitmap to the
 * main looper through the handler.
 */
package com.cyvator.WeatherForecastPro.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads an image off the main thread and shows it in an ImageView. Recent images are kept by url.
 */
public class ImageLoader {

	/**
	 * LruCache's default sizeOf counts entries, so this holds at most 8 bitmaps and drops the
	 * least recently used. It is static, so every ImageLoader instance shares it.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(8);
	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		Bitmap cached = cache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					InputStream in = new URL(url).openStream();
					final Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
					// A stream that does not decode gives null; nothing is cached and the view
					// keeps its current image.
					if (bitmap == null) {
						return;
					}
					cache.put(url, bitmap);
					handler.post(new Runnable() {
						@Override
						public void run() {
							imageView.setImageBitmap(bitmap);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
