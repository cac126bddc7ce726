/*
 * Shows a grid of twelve monthly photo slots from a saved album model and lets the user fill an
 * empty slot from the camera or the gallery. A tap on a filled slot opens the viewer with request
 * code 12. A tap on an empty slot stores it in mSelectedPhoto and opens a dialog that starts the
 * camera (code 100) or a gallery pick (code 200). onActivityResult then gives the slot a time and
 * a path, adds it to the model under its month, saves the model and refreshes the adapter.
 * mSelectedPhoto and mPhotoFilename carry state from the dialog to the result, so they must be set
 * before the other activity returns.
 */
package com.garsalin.diets.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.common.util.ActivityHelper;
import com.garsalin.common.util.AdHelper;
import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.adapter.PhotosAlbumAdapter;
import com.garsalin.diets.common.StaticPreferences;
import com.belrino.model.PhotoModel;
import com.belrino.model.PhotosAlbumModel;
import com.belrino.utils.Logcat;
import com.belrino.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.List;

public class PhotosAlbumActivity extends BaseMediaActivity {

	private static final String TAG = "PhotosAlbumActivity";

	private PhotosAlbumAdapter mAdapter;
	private GridView mGridview;
	/**
	 * Album model loaded in onCreate and replaced after saves and viewer returns; every grid
	 * refresh reads from it, so it must be current before updateGrid runs.
	 */
	private PhotosAlbumModel mBellyModel;
	/**
	 * Slot tapped last; both the camera and gallery results write into this object, so it must
	 * still be set when onActivityResult runs.
	 */
	private PhotoModel mSelectedPhoto;
	/**
	 * Absolute path returned by showCamera, given to the photo when the camera reports RESULT_OK;
	 * null if building the output file failed.
	 */
	private String mPhotoFilename;

	/**
	 * The status bar colour is guarded to Lollipop and the layout flag to Ice Cream Sandwich,
	 * since older versions lack those calls.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logcat.LogDebug(TAG, "onCreate");

		disableTitleBar();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			getWindow().setStatusBarColor(getResources().getColor(R.color.app_theme));
		}

		setContentView(R.layout.progress_album);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
		}

		setBehindContentView(R.layout.slide_menu_layout);
		setSlideListView((ListView) findViewById(R.id.slide_menu_list));
		initialiseSlideMenu(ActivityHelper.ACTIVITY_PHOTO_ALBUM);

		setHeaderText(getString(R.string.photos_album));
		addTypefaceOnView((TextView) findViewById(R.id.header_title));

		mGridview = (GridView) findViewById(R.id.progress_album_gridview);

		// Must run before initialiseView, because generateListData reads every month from this
		// model.
		mBellyModel = BaseActivity.getSavedBellyAlbumModel(this);

		initialiseView();

		AdHelper.getInstance().showAdInterestial(this);
		StaticPreferences.addPageCount(this);
		UsageTracker.getInstance(getApplication()).trackPageView("photos_album");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// *** RECYCLE ACTIVITY ***

		if (mAdapter != null) {
			// Hands teardown to the adapter; the null check covers the case where initialiseView
			// never ran.
			mAdapter.onDestroy();
		}

	}

	@Override
	public void onResume() {
		super.onResume();

		// Ads are requested again on each resume, including returns from the camera, gallery and
		// viewer.
		LinearLayout container = (LinearLayout) findViewById(R.id.ad_layout);
		requestAds(container, false, false);
	}

	/**
	 * Builds the list in month order, so grid position p holds month p + 1, e.g. position 0 is
	 * month 1. Whatever getMainPhoto returns for a month is added, so the list always has 12
	 * entries and empty months appear as invalid photos.
	 */
	private List<PhotoModel> generateListData() {
		List<PhotoModel> dataList = new ArrayList<PhotoModel>();

		dataList.add(mBellyModel.getMainPhoto(1));
		dataList.add(mBellyModel.getMainPhoto(2));
		dataList.add(mBellyModel.getMainPhoto(3));
		dataList.add(mBellyModel.getMainPhoto(4));
		dataList.add(mBellyModel.getMainPhoto(5));
		dataList.add(mBellyModel.getMainPhoto(6));
		dataList.add(mBellyModel.getMainPhoto(7));
		dataList.add(mBellyModel.getMainPhoto(8));
		dataList.add(mBellyModel.getMainPhoto(9));
		dataList.add(mBellyModel.getMainPhoto(10));
		dataList.add(mBellyModel.getMainPhoto(11));
		dataList.add(mBellyModel.getMainPhoto(12));
		return (dataList);
	}

	private void initialiseView() {
		mAdapter = new PhotosAlbumAdapter(this, generateListData(), mGridview);
		mGridview.setAdapter(mAdapter);

		mGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Ignores taps at positions beyond the adapter's list.
				if (mAdapter.getListData().size() > position) {
					mSelectedPhoto = mAdapter.getListData().get(position);
					Bundle bundle = new Bundle();
					// Valid photos open the viewer with their creation time and month; invalid
					// ones are empty slots and go to the add dialog.
					if (mSelectedPhoto.isPhotoValid()) {
						bundle.putLong("EXTRAS_DATA", mSelectedPhoto.getCreatedAt());
						bundle.putInt("EXTRAS_POSITION", mSelectedPhoto.getMonth());

						showActivityForResult(PhotoViewerActivity.class, 12, bundle);
					} else {
						showPhotoListDialog(mSelectedPhoto.getMonth());
					}
				}
			}
		});
	}

	/**
	 * Replaces the adapter's data with a fresh list, so mBellyModel must already hold the change.
	 */
	private void updateGrid() {
		Logcat.LogInfo(TAG, "updateGrid");
		if (mAdapter != null) {
			mAdapter.setListData(generateListData());
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
		Logcat.LogInfo(TAG, "onActivityResult() requestCode " + requestCode + " resultCode " + resultCode);
		super.onActivityResult(requestCode, resultCode, imageReturnedIntent);

		// These codes match those passed in showCamera (100), showPhotoGallery (200) and the grid
		// click listener (12).
		switch (requestCode) {
		// *** Camera ***
		case 100:
			if (resultCode == Activity.RESULT_OK) {
				if (mSelectedPhoto == null) {
					showToastMessage(getString(R.string.error), Toast.LENGTH_SHORT);
					UsageTracker.getInstance(getApplication()).trackEventAction("Error", "belly_album",
							"selected_photo_null");
				} else {
					// The camera result intent is not read; the path is the one chosen before the
					// camera was launched.
					mSelectedPhoto.setCreatedAt(System.currentTimeMillis());
					mSelectedPhoto.setPath(mPhotoFilename);
					mBellyModel.addPhoto(mSelectedPhoto.getMonth(), mSelectedPhoto);

					BaseActivity.saveBellyAlbumModel(mBellyModel, this);
					// Reloading after the save keeps mBellyModel equal to the stored copy.
					mBellyModel = BaseActivity.getSavedBellyAlbumModel(this);
					showToastMessage(getString(R.string.added), Toast.LENGTH_SHORT);

					updateGrid();
					if (mAdapter != null) {
						// Runs after updateGrid so the adapter already has the new list when given
						// the new path.
						mAdapter.addNewPathTask(mSelectedPhoto.getPath());
					}

					UsageTracker.getInstance(getApplication()).trackEventAction("belly_album", "photo_added",
							"from_camera");
				}
			}
			break;
		// *** Photo Gallery ***
		case 200:
			if (resultCode == Activity.RESULT_OK) {
				Uri selectedImage = imageReturnedIntent.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };

				// As in the camera branch, a null mSelectedPhoto leaves no month to attach the
				// photo to, so an error is reported instead.
				if (mSelectedPhoto == null) {
					showToastMessage(getString(R.string.error), Toast.LENGTH_SHORT);
				} else if (selectedImage != null) {
					Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
					// With no cursor, no row or no path column the path stays null, and the copy
					// below fails.
					String filePath = null;
					if (cursor != null) {
						int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
						if (columnIndex >= 0 && cursor.moveToFirst()) {
							filePath = cursor.getString(columnIndex);
						}
						cursor.close();
					}
					String absolutePath = "";
					try {
						// Month and time are joined with no separator, e.g. month 3 at time 12345
						// gives "pregnancy_month312345.jpg".
						String filename = "pregnancy_month" + mSelectedPhoto.getMonth() + System.currentTimeMillis()
								+ ".jpg";

						File photo = new File(Utils.getSecureFileDirectory("com.telsafen_personal_dietitian/photos/"),
								filename);
						absolutePath = photo.getAbsolutePath();

						// Copies the picked image into the photos folder so the album keeps its
						// own file rather than the gallery's.
						File source = new File(filePath);
						copyFile(source, photo);
					} catch (Exception ex) {
						// No path or a failed copy: the photo is not recorded.
						ex.printStackTrace();
						showToastMessage(getString(R.string.error_corrupted_image), Toast.LENGTH_LONG);
						break;
					}
					mSelectedPhoto.setCreatedAt(System.currentTimeMillis());
					mSelectedPhoto.setPath(absolutePath);
					mBellyModel.addPhoto(mSelectedPhoto.getMonth(), mSelectedPhoto);

					// Unlike the camera branch, the model is not reloaded after saving.
					BaseActivity.saveBellyAlbumModel(mBellyModel, this);
					showToastMessage(getString(R.string.added), Toast.LENGTH_SHORT);

					updateGrid();
					if (mAdapter != null) {
						mAdapter.addNewPathTask(mSelectedPhoto.getPath());
					}
					UsageTracker.getInstance(getApplication()).trackEventAction("belly_album", "photo_added",
							"from_album");
				} else {
					showToastMessage(getString(R.string.error_corrupted_image), Toast.LENGTH_LONG);
					UsageTracker.getInstance(getApplication()).trackEventAction("belly_album", "photo_error",
							"corrupted");
				}
			}
			break;
		// *** Photo viewer ***
		case 12:
			if (resultCode == Activity.RESULT_OK) {
				// The viewer may have changed the stored album, so it is reloaded before the grid
				// is rebuilt.
				mBellyModel = BaseActivity.getSavedBellyAlbumModel(this);
				updateGrid();
			}
			break;
		}
	}

	/**
	 * The month is captured for the camera choice; the gallery choice relies on mSelectedPhoto,
	 * already set by the grid click.
	 */
	private void showPhotoListDialog(final int month) {
		final String pickGallery = getResources().getString(R.string.select_from_gallery);
		final String takePhoto = getResources().getString(R.string.take_a_photo);
		final String[] items = new String[] { pickGallery, takePhoto };

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(this.getResources().getString(R.string.add_photo));

		builder.setItems(items, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int item) {
				// The choice is matched by label text, so if both labels were equal ignoring case
				// the gallery would always win.
				if (items[item].equalsIgnoreCase(pickGallery))
					showPhotoGallery();
				else if (items[item].equalsIgnoreCase(takePhoto))
					mPhotoFilename = showCamera(month);
			}
		});

		AlertDialog alert = builder.create();
		alert.show();

	}

	// ================================================================================
	// Photo interface methods
	// ================================================================================

	@Override
	public void onItemClicked(int id, int position) {
		// Only logs which view in the cell was clicked; nothing else is done here.
		if (id == R.id.belly_album_grid_photo_placeholder) {
			Logcat.LogInfo(TAG, "onItemClicked: Placeholder " + position);
		} else if (id == R.id.belly_album_grid_photo) {
			Logcat.LogInfo(TAG, "onItemClicked: Photo " + position);
		}
	}

	/**
	 * Returns the photo's absolute path, or null if building the file failed, in which case the
	 * camera is not launched. The output URI uses Utils.getSecureFileDirectory while the returned
	 * path uses Utils.getFileDirectory; both must name the same file for the saved path to reach
	 * the photo.
	 */
	private String showCamera(int month) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String fullPathName;

		String filename;
		try {
			filename = "pregnancy_month" + month + System.currentTimeMillis() + ".jpg";

			intent.putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Utils.getSecureFileDirectory("com.telsafen_personal_dietitian/photos/"),
							filename)));

			File file = Utils.getFileDirectory("com.telsafen_personal_dietitian/photos/" + filename);
			fullPathName = file.getAbsolutePath();
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		}

		try {
			startActivityForResult(intent, 100);
		} catch (ActivityNotFoundException anfe) {
			// With no camera app the activity closes, yet the path is still returned and the
			// tracking event still sent.
			showToastMessage(getString(R.string.camera_support_not_available), Toast.LENGTH_LONG);
			finish();
		} catch (Exception e) {
			// Unexpected behavior;
			finish();
		}
		UsageTracker.getInstance(getApplication()).trackEventAction("belly_album", "select", "take_photo");
		return fullPathName;
	}

	/**
	 * Returns the file path column of the first row for the URI, or null when the query gives no
	 * cursor.
	 */
	private String getGalleryPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		}
		return null;
	}

	private void showPhotoGallery() {
		Logcat.LogDebug(TAG, "showPhotoGallery");
		try {
			Intent i = new Intent(Intent.ACTION_PICK);
			i.setType("image/*");
			startActivityForResult(i, 200);
		} catch (Exception ex) {
			Logcat.LogError(TAG, "Error launching the gallery");
			ex.printStackTrace();
		}
		UsageTracker.getInstance(getApplication()).trackEventAction("belly_album", "select", "from_gallery");
	}

	private void copyFile(File sourceFile, File destFile) throws IOException {
		if (sourceFile.exists()) {
			// The copy runs only if the source exists; otherwise it throws and the destination
			// is not created.
			FileChannel source = null;
			FileChannel destination = null;
			try {
				source = new FileInputStream(sourceFile).getChannel();
				destination = new FileOutputStream(destFile).getChannel();
				if (destination != null && source != null) {
					// Copies source.size() bytes starting at position 0 of the source; the finally
					// block closes both channels even if the copy throws.
					destination.transferFrom(source, 0, source.size());
				}
			} finally {
				if (source != null) {
					source.close();
				}
				if (destination != null) {
					destination.close();
				}
			}
		} else {
			throw new FileNotFoundException(sourceFile.getPath());
		}
	}

	@Override
	protected void onPhotoUriFound() {
		// photoUri is not declared in this class; the message logs whatever value it holds when
		// this callback runs.
		logMessage("Your photo is stored under: " + photoUri.toString());
	}

}
