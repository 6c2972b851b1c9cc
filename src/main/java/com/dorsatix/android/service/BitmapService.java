package com.dorsatix.android.service;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dorsatix.android.utils.CacheManager;
import com.dorsatix.android.utils.DeviceManager;
import com.dorsatix.android.utils.StringUtils;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Singleton service. It helps to load bitmaps into the memory cache to
 * display them into the views. Provides also downscaling of the bitmap to
 * save memory
 * 
 */
public class BitmapService {
	private static BitmapService instance;

	private BitmapService() {

	}

	/**
	 * Load bitmap from the given url and put it into the memory cache the bitmap
	 * is mapped to its md5 hashed url to identify it
	 * 
	 * @param url The url of the image
	 * @return bitmap The loaded bitmap
	 */
	public Bitmap loadBitmapFromUrl(String url) {
		// The bitmap is decoded on the calling thread, so this must not run on the main thread.
		Bitmap bitmap = null;
		HttpURLConnection connection = null;

		try {
			URL urlConnection = new URL(url);
			connection = (HttpURLConnection) urlConnection
					.openConnection();
			connection.setDoInput(true);

			connection.connect();
			InputStream input = connection.getInputStream();
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// Add invSampleSize if it's not very high to save precious memory
			if (!DeviceManager.isVeryHigh()) {
				opts.inSampleSize = 2;
			}
			bitmap = BitmapFactory.decodeStream(input, null, opts);

			// Bitmaps are keyed by the MD5 of the url, the same key getBitmapFromCache uses; an
			// entry already cached is not replaced.
			String hashedUrl = StringUtils.md5(url);
			if (!CacheManager.getInstance().isBitmapInMemoryCache(hashedUrl)) {
				CacheManager.getInstance().addBitmapToMemoryCache(hashedUrl,
						bitmap);
			}

		} catch (Exception e) {
			Log.d("Error", e.toString());
			bitmap = null;
		} finally {
			// Disconnecting closes the input stream and releases the connection.
			if (connection != null) {
				connection.disconnect();
			}
		}

		return bitmap;
	}

	/**
	 * Try to retrieve a image from the cache using MD5 Hashed url as id
	 * 
	 * @param url The url of the image
	 * @return bitmap The retrieved image from the cache. Null if not found
	 */
	public Bitmap getBitmapFromCache(String url) {
		String hashedUrl = StringUtils.md5(url);
		return CacheManager.getInstance().getBitmapFromMemoryCache(hashedUrl);
	}

	public static BitmapService getInstance() {
		// Lazy creation is not synchronized; two threads calling at once could each build an
		// instance.
		if (instance == null){
			instance = new BitmapService();
		}
		return instance;
	}

}
