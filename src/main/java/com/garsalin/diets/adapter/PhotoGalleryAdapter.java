/*
 * Shows a gallery of images from a list of URLs, either as fixed-size thumbnails or as cells that
 * fill the parent. The constructor decodes a placeholder bitmap, hands it to an ImageDownloader
 * and reads the screen size. getView then inflates or reuses a cell, sizes it for the chosen mode
 * and asks the downloader to load the URL at that position into the cell's ImageView. onDestroy
 * recycles the placeholder and clears the downloader's cache, so it belongs at the end of the
 * adapter's use.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.telsafen.common.util.ImageDownloader;
import com.garsalin.common.util.Logcat;
import com.garsalin.diets.view.BaseActivity;
import com.belrino.model.R;

import java.util.List;

public class PhotoGalleryAdapter extends BaseAdapter {

	private static final String TAG = "PhotoGalleryAdapter";

	private Activity mContext;
	private List<String> mImageUrls;
	private int mScreenHeight, mScreenWidth;
	private ImageDownloader mImageDownloader;
	private Bitmap mDefaultBitmap;

	private boolean isFullScreenMode = false;

	/**
	 * Leaves every field unset; with a null URL list, getCount reports 0 items.
	 */
	public PhotoGalleryAdapter() {
	}

	public PhotoGalleryAdapter(Activity context, List<String> imageUrls,
			boolean isFullScreen) {
		this.mContext = context;
		this.mImageUrls = imageUrls;
		// The decoded placeholder is shared with the downloader below, and onDestroy later
		// recycles it.
		this.mDefaultBitmap = BitmapFactory.decodeResource(
				context.getResources(), R.drawable.empty);
		this.isFullScreenMode = isFullScreen;
		mImageDownloader = new ImageDownloader(mContext, mDefaultBitmap);

		measureScreen(context);

	}

	public List<String> getListData() {

		return this.mImageUrls;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A reused convertView is rebound rather than re-inflated, so only the first visible cells
		// are inflated.
		View v = convertView;
		LayoutInflater inflater = mContext.getLayoutInflater();

		if (v == null) {
			// Inflating with attachToRoot false applies the parent's layout params while leaving
			// the list to attach the view.
			v = inflater.inflate(com.garsalin.diets.view.R.layout.photo_gallery_item, parent, false);
		}
		ImageView imageView = (ImageView) v
				.findViewById(com.garsalin.diets.view.R.id.photo_gallery_image);

		ViewGroup.LayoutParams params = imageView
				.getLayoutParams();

		// Full-screen cells fill the parent and keep the aspect ratio; thumbnails take a fixed
		// 160x250 size scaled through convertDpToPx and are stretched with FIT_XY.
		if (isFullScreenMode) {
			params.height = ViewGroup.LayoutParams.MATCH_PARENT;
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		} else {
			params.height = BaseActivity.convertDpToPx(mContext, 250);
			params.width = BaseActivity.convertDpToPx(mContext, 160);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		// Setting the params again makes the ImageView lay out with the size chosen above.
		imageView.setLayoutParams(params);
		// A position at or past the current list size skips the download, so that cell keeps
		// whatever image the reused view last showed.
		if (this.mImageUrls.size() > position) {
			String imageUrl = this.mImageUrls.get(position);
			mImageDownloader.download(imageUrl, imageView);
			Logcat.Log(TAG, "download image " + imageUrl);
		}

		return v;
	}

	@Override
	public int getCount() {
		// A null URL list counts as empty.
		return (this.mImageUrls != null) ? this.mImageUrls.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		// Returns the position itself, boxed as an Integer, not the URL; callers that need the URL
		// read getListData().get(pos).
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	public void onConfigurationChanged() {
	}

	public void onDestroy() {
		if (this.mDefaultBitmap != null) {
			this.mDefaultBitmap.recycle();

		}
		if (mImageDownloader != null) {
			mImageDownloader.clearCache();
		}
	}

	private void measureScreen(Activity context) {
		DisplayMetrics displaymetrics = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		mScreenHeight = displaymetrics.heightPixels;
		mScreenWidth = displaymetrics.widthPixels;
	}
}
