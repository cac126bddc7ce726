/*
 * Callback that Utils.getBitmapFromSDCard invokes when the requested photo file does not exist.
 */
package com.belrino.observer;

public interface PhotoStatusObserver {
	void onPhotoFileNotFound();
}
