package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.garsalin.common.util.Logcat;

/**
 * Base for the slide-menu screens that take photos from the camera or the gallery: the Uri an
 * activity result hands back is kept in photoUri and announced through onPhotoUriFound.
 */
public class BaseMediaActivity extends BaseSlideMenuActivity {

	private static final String TAG = "BaseMediaActivity";

	protected Uri photoUri;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled result, or one without a data Uri, leaves photoUri as it was and never calls
		// onPhotoUriFound.
		if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
			photoUri = data.getData();
			onPhotoUriFound();
		}
	}

	/**
	 * Runs only after photoUri has been set from a result. It does nothing here.
	 */
	protected void onPhotoUriFound() {
		// to be overridden in subclass
	}

	protected void logMessage(String message) {
		Logcat.LogInfo(TAG, message);
	}
}
