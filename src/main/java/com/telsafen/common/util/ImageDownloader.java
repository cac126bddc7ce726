package com.telsafen.common.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Downloads images into ImageViews off the UI thread. The placeholder (with none, the view's own
 * image) shows until the image is there; images are kept in memory until clearCache. A view reused
 * for another URL meanwhile is not given the older image.
 */
public class ImageDownloader {

	private static final String TAG = "ImageDownloader";
	/**
	 * Milliseconds, applied to connect and read each: 20 seconds.
	 */
	private static final int TIMEOUT = 20000;

	private final Activity mActivity;
	private final Bitmap mPlaceholder;
	private final Map<String, Bitmap> mCache = new HashMap<String, Bitmap>();
	// The URL each view is waiting for.
	private final Map<ImageView, String> mPending = new WeakHashMap<ImageView, String>();
	// Shared by all downloaders; daemon threads, so idle workers never hold the process.
	private static final ExecutorService sExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, TAG);
			thread.setDaemon(true);
			return thread;
		}
	});

	public ImageDownloader(Activity activity, Bitmap placeholder) {
		mActivity = activity;
		mPlaceholder = placeholder;
	}

	/**
	 * Shows the image at the url in the view: at once when cached, otherwise the placeholder (with
	 * none, the view's own image) until it is downloaded. Call on the UI thread.
	 */
	public void download(final String url, final ImageView imageView) {
		Bitmap cached;
		synchronized (mCache) {
			cached = mCache.get(url);
		}
		if (cached != null) {
			// A cache hit also cancels any earlier pending url, so a download still in flight for
			// it won't replace this image.
			mPending.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// Recorded before the download is queued, so a later call for the same view overwrites it
		// and the older download's result is dropped.
		mPending.put(imageView, url);
		if (mPlaceholder != null) {
			imageView.setImageBitmap(mPlaceholder);
		}
		sExecutor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = fetch(url);
				// A failed download leaves the placeholder, caches nothing, and the next call for
				// the url tries again.
				if (bitmap == null) {
					return;
				}
				synchronized (mCache) {
					mCache.put(url, bitmap);
				}
				mActivity.runOnUiThread(new Runnable() {
					public void run() {
						// mPending is only touched on the UI thread, so it takes no lock. The
						// bitmap stays cached even when the view has moved on to another url.
						if (url.equals(mPending.get(imageView))) {
							mPending.remove(imageView);
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Empties the memory cache.
	 */
	public void clearCache() {
		synchronized (mCache) {
			mCache.clear();
		}
	}

	private Bitmap fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				Log.w(TAG, "Error " + conn.getResponseCode() + " while retrieving bitmap from " + url);
				return null;
			}
			InputStream is = conn.getInputStream();
			try {
				// A stream that can't be decoded gives null, so it is treated like a failed
				// download.
				return BitmapFactory.decodeStream(is);
			} finally {
				is.close();
			}
		} catch (Exception e) {
			Log.w(TAG, "Error while retrieving bitmap from " + url, e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
