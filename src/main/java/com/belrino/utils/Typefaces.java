package com.belrino.utils;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

/**
 * Loads fonts from the assets once and keeps them for the whole process.
 */
public class Typefaces {

	private static final String TAG = "Typefaces";

	private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

	/**
	 * Returns the font of the given asset file, or null (the default font) when it can't be loaded.
	 */
	public static Typeface get(Context context, String assetName) {
		synchronized (cache) {
			Typeface typeface = cache.get(assetName);
			if (typeface == null) {
				try {
					typeface = Typeface.createFromAsset(context.getAssets(), assetName);
					cache.put(assetName, typeface);
				} catch (Exception e) {
					Log.e(TAG, "Could not get typeface '" + assetName + "'", e);
				}
			}
			return typeface;
		}
	}
}
