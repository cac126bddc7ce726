/*
 * Shows a grid of album photos with one cell per PhotoModel, each with a month title and either a
 * decoded thumbnail or a placeholder. decodeFileTask decodes thumbnails off the UI thread. The
 * constructor starts it for every valid photo, and addNewPathTask starts it for a single new path.
 * Each decode that succeeds is stored in mBitmapHash under its path, and notifyDataSetChanged then
 * makes getView redraw and pick up the cached bitmap. Until then, or if decoding returns null, the
 * cell shows the placeholder. onDestroy recycles and drops every cached bitmap.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.diets.view.R;
import com.belrino.model.PhotoModel;
import com.belrino.utils.Utils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class PhotosAlbumAdapter extends BaseAdapter {

    private Activity mContext;
    private List<PhotoModel> mListData;
    private GridView mParent;
    /**
     * Filled in onPostExecute and read in getView, both on the UI thread, so the plain HashMap
     * needs no synchronization.
     */
    private HashMap<String, Bitmap> mBitmapHash;

    public List<PhotoModel> getListData() {
        return mListData;
    }

    /**
     * Replaces the list and redraws but starts no decode, so newly added valid photos show
     * placeholders unless addNewPathTask is called for their paths.
     */
    public void setListData(List<PhotoModel> mListData) {
        this.mListData = mListData;
        notifyDataSetChanged();
    }

    private void addTypefaceOnView(TextView textView) {
        Typeface typeface = Utils.getAppTypeface(this.mContext);
        if (typeface != null && textView != null) {
            textView.setTypeface(typeface);
        }
    }

    public PhotosAlbumAdapter(Activity context, List<PhotoModel> listData, GridView parent) {
        mContext = context;
        mListData = listData;
        mParent = parent;
        mBitmapHash = new HashMap<String, Bitmap>();
        // The list is iterated right away, so listData must be non-null here even though getCount
        // accepts null.
        for (PhotoModel pm : this.mListData) {
            if (pm.isPhotoValid()) {
                decodeFileTask(pm.getPath(), true);
            }
        }
    }

    /**
     * Recycles each cached bitmap that is not already recycled, then empties the map so later
     * getView calls find nothing and show placeholders.
     */
    public void onDestroy() {
        if (mBitmapHash != null && mBitmapHash.size() > 0) {
            Set<String> hashKeys = mBitmapHash.keySet();
            for (Iterator<String> it = hashKeys.iterator(); it.hasNext(); ) {
                String key = it.next();
                Bitmap b = mBitmapHash.get(key);
                if (b != null && !b.isRecycled()) {
                    b.recycle();
                }

            }
            mBitmapHash.clear();
        }
    }

    /**
     * Null means the path has not been decoded yet or its decode failed; getView shows the
     * placeholder in both cases.
     */
    private Bitmap getBitmap(String url) {
        if (mBitmapHash.containsKey(url)) {
            return mBitmapHash.get(url);
        } else {
            return null;
        }
    }

    private void decodeFileTask(final String path, final boolean updateAdapter) {

        AsyncTask<Void, Void, Bitmap> loadingBitmapAatask = new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... arg0) {
                // Decodes the file at path through Utils with 100 and 150 as its size arguments;
                // the result may be null.
                return Utils.getBitmapFromSDCard(path, 100, 150, null);
            }

            @Override
            protected void onPostExecute(Bitmap b) {
                // Runs on the UI thread, so the cache and notifyDataSetChanged are safe here.
                if (b != null) {
                    // A failed decode is not cached and is not retried, so that cell stays on the
                    // placeholder.
                    mBitmapHash.put(path, b);
                }
                if (updateAdapter) {
                    PhotosAlbumAdapter.this.notifyDataSetChanged();
                }
            }
        };
        // Each call starts its own task, and the tasks report back independently, each with its
        // own redraw.
        loadingBitmapAatask.execute();

    }

    public void addNewPathTask(final String path) {
        decodeFileTask(path, true);
    }

    @Override
    public int getCount() {
        return (mListData != null) ? mListData.size() : 0;
    }

    @Override
    public Object getItem(int arg0) {
        // getItem and getItemId carry no data; callers read the PhotoModel through getListData().
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RelativeLayout row;
        if (convertView == null) {
            LayoutInflater inflater = mContext.getLayoutInflater();
            row = (RelativeLayout) inflater.inflate(
                    R.layout.photos_album_grid, mParent, false);
        } else {
            row = (RelativeLayout) convertView;
        }
        TextView title = (TextView) row.findViewById(R.id.belly_album_grid_title_text);
        ImageView imgPlaceholer = (ImageView) row.findViewById(R.id.belly_album_grid_photo_placeholder);
        ImageView imgPhoto = (ImageView) row.findViewById(R.id.belly_album_grid_photo);

        addTypefaceOnView(title);


        // With an empty list the row is returned unbound; otherwise position is taken to be below
        // getCount.
        if (mListData.size() > 0) {
            PhotoModel pm = mListData.get(position);
            // The title is the localized month label, a space, then pm.getMonth().
            title.setText(mContext.getString(R.string.month) + " " + pm.getMonth());
            if (pm.isPhotoValid()) {
                Bitmap bAux = getBitmap(pm.getPath());
                if (bAux != null) {
                    // Both visibilities are set on every branch because a reused row may still be
                    // in the opposite state.
                    imgPhoto.setImageBitmap(bAux);
                    imgPlaceholer.setVisibility(View.GONE);
                    imgPhoto.setVisibility(View.VISIBLE);
                } else {
                    imgPhoto.setVisibility(View.GONE);
                    imgPlaceholer.setVisibility(View.VISIBLE);
                }
            } else {
                imgPhoto.setVisibility(View.GONE);
                imgPlaceholer.setVisibility(View.VISIBLE);
            }
        }
        return row;
    }
}
