/*
 * Fills a grid with one cell per BritishChefsModel, showing the upper-cased name and an icon
 * fetched through an ImageDownloader. The constructor decodes a placeholder bitmap once and hands
 * it to the downloader. onDestroy recycles that bitmap and clears the downloader cache, so it must
 * be called only after the grid stops drawing cells.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telsafen.common.util.ImageDownloader;
import com.belrino.model.BritishChefsModel;
import com.belrino.model.R;

import java.util.List;

public class BritishChefsAdapter extends BaseAdapter {

	private Activity mContext;
	private List<BritishChefsModel> mListData;
    private ImageDownloader mImageDownloader;
    private Bitmap mDefaultBitmap;

	public BritishChefsAdapter(Activity context, List<BritishChefsModel> listData) {
		this.mContext = context;
		this.mListData = listData;
        mDefaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.empty);
        mImageDownloader = new ImageDownloader(mContext, mDefaultBitmap);
	}

	public List<BritishChefsModel> getListData()
    {
    	return this.mListData;
    }

    public void onDestroy() {
        if (mDefaultBitmap != null) {
            mDefaultBitmap.recycle();
        }
        if (mImageDownloader != null) {
            mImageDownloader.clearCache();
        }
    }

	@Override
	public int getCount() {
		return this.mListData != null ? this.mListData.size() : 0;
	}

	@Override
	public Object getItem(int arg0) {
		// getItem and getItemId carry no data and give null and 0 for every position, so callers
		// read items from getListData.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		RelativeLayout row = null;
		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			// The cell is inflated without a parent, so the layout params on its root in XML are
			// not applied.
			row = (RelativeLayout) inflater.inflate(com.garsalin.diets.view.R.layout.british_chefs_grid_item, null);
		} else {
			row = (RelativeLayout) convertView;
		}
		TextView txtName = (TextView) row.findViewById(com.garsalin.diets.view.R.id.bf_grid_caption);
        ImageView image = (ImageView) row.findViewById(com.garsalin.diets.view.R.id.bf_grid_image);
		// A position past the end of the list is skipped, and a recycled cell then keeps its old
		// text and image.
		if (this.mListData.size() > pos) {
			BritishChefsModel o = this.mListData.get(pos);
			txtName.setText(""+o.getName().toUpperCase());
            mImageDownloader.download(o.getIcon(), image);
		}

		return row;
	}
}
