/*
 * Full-screen viewer for one progress photo, chosen by the EXTRAS_DATA time id and EXTRAS_POSITION
 * month and looked up in the saved album; bad extras or an unknown photo finish the activity at
 * once. The image is decoded off the UI thread at a width picked from free heap, and tapping it
 * toggles the bottom bar. Share sends the file through a chooser. Delete confirmation (dialog 3)
 * and the missing-file notice (dialog 4) both end in onDelete, which removes the file, resets the
 * photo, saves the album and returns RESULT_OK.
 */
package com.garsalin.diets.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.common.util.Logcat;
import com.garsalin.common.util.UsageTracker;
import com.belrino.model.PhotoModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.observer.PhotoStatusObserver;
import com.belrino.utils.Utils;

import java.io.File;

public class PhotoViewerActivity extends BaseActivity implements
		PhotoStatusObserver {


	private static final String TAG = "PhotoViewerActivity";

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logcat.Log(TAG, "onCreate");
		hideApplicationTitle();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
		}

		setContentView(R.layout.photo_viewer);

		mMonthText = (TextView) findViewById(R.id.photo_viewer_bottom_text);

		mMainImage = (ImageView) findViewById(R.id.photo_viewer_image);

		mBottomBar = (LinearLayout) findViewById(R.id.photo_viewer_bottom_layout);

		addTypefaceOnView(mMonthText);

		mBellyModel = getSavedBellyAlbumModel(this);

		// The -1 defaults make an absent extra fail the positive check below, so both values must
		// be present and above zero.
		Long timeId = getIntent().getLongExtra("EXTRAS_DATA",
				-1L);

		int month = getIntent().getIntExtra("EXTRAS_POSITION",
				-1);

		if ((timeId > 0) && (month > 0)) {

			mPhotoModel = mBellyModel.getPhotoModel(month, timeId);

			if (mPhotoModel == null) {

				Logcat.LogError(TAG, "mPhotoModel is null, finish");

				finish();

			} else {

				ImageView shareIcon = (ImageView) findViewById(R.id.photo_viewer_bottom_icon_share);

				ImageView  deleteIcon= (ImageView) findViewById(R.id.photo_viewer_bottom_icon_delete);

				shareIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						onShare();

					}
				});

				deleteIcon.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						// dialog id 3: delete confirmation
						showYesNoDialog(3, getString(R.string.delete),
								getString(R.string.photo_delete_confirmation), getString(R.string.yes),
								getString(R.string.cancel));

					}
				});

				initialiseView();

				UsageTracker.getInstance(getApplication()).trackPageView(
						"photo_viewer");

			}

		} else {

			Logcat.LogError(TAG, "Values not passed on the intent, finish");

			finish();

		}

	}

	private void initialiseView() {

		mMonthText.setText(getString(R.string.month) + " "
				+ mPhotoModel.getMonth());

		// get free memory
		long freeMem = Runtime.getRuntime().freeMemory();

		// if free heap memory is less than 5 mb, decrease bitmap size
		int widthKey = 320;
		// freeMemory counts only unused space in the heap already allocated, not the maximum heap.
		// Example: 3,000,000 bytes free is under 5,000,000, so the decode width drops from 320 to
		// 200 while the 480 bound stays.
		if (freeMem < 5000000) {
			widthKey = 200;
		}

		decodeFileTask(mPhotoModel.getPath(), widthKey);

		mMainImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mBottomBar.getVisibility() == View.VISIBLE) {
					hideViewById(R.id.photo_viewer_bottom_layout, true);
				} else {
					showViewById(R.id.photo_viewer_bottom_layout, true);
				}
			}
		});

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The ImageView is cleared before recycle so it never draws a recycled bitmap; the check
		// covers a decode that returned null.
		if (mBitmap != null) {
			mMainImage.setImageBitmap(null);
			mBitmap.recycle();
			mBitmap = null;
			System.gc();
		}

	}

	@Override
	protected void onDialogYesPressed(int dialogId) {

		// Only the delete confirmation acts on Yes, and it shows the done toast after deleting.
		if (dialogId == 3) {
			onDelete(true);
		}
	}

	@Override
	protected void onDialogNoPressed(int dialogId) {

		// dialog id 4: missing photo file
		if (dialogId == 4) {
			// onPhotoFileNotFound passes null as the yes label and OK as the no label, so pressing
			// OK drops the missing photo's entry without a toast.
			onDelete(false);
		}
	}

	private void decodeFileTask(final String path, final int widthKey) {

		// mBitmap is filled in doInBackground and read in onPostExecute on the UI thread; the
		// progress view is hidden even when decoding gives null, leaving the image empty.
		AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {

			@Override
			protected Void doInBackground(Void... params) {

				// load the bitmap from the file and decode it
				mBitmap = Utils.getBitmapFromSDCard(path, widthKey, 480,
						PhotoViewerActivity.this);

				return null;
			}

			@Override
			protected void onPostExecute(Void result) {

				if (mBitmap != null) {

					mMainImage.setImageBitmap(mBitmap);

				}

				hideViewById(R.id.photo_viewer_progress, false);

			};

		};

		task.execute();

	}

	private PhotosAlbumModel mBellyModel;

	private PhotoModel mPhotoModel;

	private ImageView mMainImage;

	private TextView mMonthText;

	private Bitmap mBitmap;

	private LinearLayout mBottomBar;

	/**
	 * Captions the share with the month label plus share_title as title, text and subject; a
	 * missing handler shows a toast, and the share event is tracked either way.
	 */
	private void onShare() {

		Logcat.LogInfo(TAG, "onShare: " + mPhotoModel.getPath());

		Intent shareCaptionIntent = new Intent(Intent.ACTION_SEND);

		Uri uri = Uri.fromFile(new File(mPhotoModel.getPath()));

		shareCaptionIntent.setData(uri);

		shareCaptionIntent.putExtra(Intent.EXTRA_STREAM, uri);

		String shareCopy = mMonthText.getText().toString() + " "
				+ getString(R.string.share_title);

		shareCaptionIntent.putExtra(Intent.EXTRA_TITLE, shareCopy);

		shareCaptionIntent.putExtra(Intent.EXTRA_TEXT, shareCopy);

		shareCaptionIntent.putExtra(Intent.EXTRA_SUBJECT, shareCopy);

		shareCaptionIntent.setType("image/jpeg");

		try {

			startActivity(Intent.createChooser(shareCaptionIntent,
					getString(R.string.share)));

		} catch (ActivityNotFoundException ex) {

			Toast.makeText(this, "Can't share", Toast.LENGTH_SHORT).show();

			ex.printStackTrace();
		}
		UsageTracker.getInstance(getApplication()).trackEventAction(
				"photo_viewer", "click",
				"share");

	}

	private void onDelete(boolean showConfirmation) {

		String filename = mPhotoModel.getPath();

		// Any exception from deleting the file is caught, so the album entry is still reset and
		// saved; the whole album, from which mPhotoModel was taken, is written back after
		// resetPhoto.
		try {
			File file = new File(filename);
			file.delete();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		mPhotoModel.resetPhoto();

		BaseActivity.saveBellyAlbumModel(mBellyModel, this);

		if (showConfirmation) {

			showToastMessage(getString(R.string.done), Toast.LENGTH_SHORT);
		}

		UsageTracker.getInstance(getApplication()).trackEventAction(
				"photo_viewer", "click",
				"delete");

		setResult(RESULT_OK);

		finish();

	}

	@Override
	public void onPhotoFileNotFound() {

		// The dialog must be shown on the UI thread, so this callback posts it there whichever
		// thread calls it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				showYesNoDialog(4, getString(R.string.error),
						getString(R.string.error_photo_missing), null,
						getString(R.string.ok));

			}
		});

	}
}
