/*
 * Keeps decoded bitmaps, keyed by string, in one process-wide LruCache that is created on the
 * first getInstance call. When the total size passes the limit, the least recently used entries
 * are dropped first.
 */
package com.dorsatix.android.utils;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * Singleton in-memory cache of bitmaps, sized to an eighth of the VM memory. LruCache is
 * synchronized, so it can be used from background tasks and the UI thread.
 */
public class CacheManager {

	private static CacheManager instance;

	private LruCache<String, Bitmap> memoryCache;

	private CacheManager() {
		// maxMemory is in bytes, so the limit is in bytes too; for example, a 64 MB heap gives an
		// 8 MB cache.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Counts each bitmap by its pixel bytes, to match the byte limit; a 100 × 100
				// ARGB_8888 bitmap has 400-byte rows, so it counts as 400 × 100 = 40000.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public boolean isBitmapInMemoryCache(String key) {
		// Uses get, so a hit here also marks the entry as recently used.
		return memoryCache.get(key) != null;
	}

	/**
	 * A null bitmap (failed decoding) is not cached.
	 */
	public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
		if (bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	/**
	 * @return the cached bitmap, or null on a miss
	 */
	public Bitmap getBitmapFromMemoryCache(String key) {
		return memoryCache.get(key);
	}
}
