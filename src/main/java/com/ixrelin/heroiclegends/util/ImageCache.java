package com.ixrelin.heroiclegends.util;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Process-wide in-memory bitmap cache, keyed by item id or character key. Sized to an eighth of
 * the VM's memory. Evicted bitmaps are not recycled: item bitmaps are shared with the resources'
 * drawables.
 */
public class ImageCache {

	private static ImageCache instance;

	private final LruCache<String, Bitmap> mMemoryCache;

	private ImageCache() {
		// In kilobytes
		final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		final int cacheSize = Math.max(1024, maxMemory / 8);
		mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public static synchronized ImageCache getInstance() {
		if (instance == null) {
			instance = new ImageCache();
		}
		return instance;
	}

	public boolean contains(String key) {
		return key != null && mMemoryCache.get(key) != null;
	}

	/**
	 * A null key or bitmap is ignored.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			mMemoryCache.put(key, bitmap);
		}
	}

	/**
	 * Returns null when the key is not cached.
	 */
	public Bitmap getBitmapFromMemCache(String key) {
		return key == null ? null : mMemoryCache.get(key);
	}
}
