/*
 * Lists strings from an array, one text row each, in the app's typeface. New rows are inflated
 * once and keep a ViewHolder in their tag, so a recycled row reaches its TextView without another
 * lookup.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalin.diets.view.R;
import com.belrino.utils.Utils;

public class DietListItemAdapter extends BaseAdapter {
	private Activity mContext;
	private String[] mListData;

	public DietListItemAdapter(Activity context, String[] listData) {
		this.mContext = context;
		this.mListData = listData;
	}

	private void addTypefaceOnView(TextView textView) {
		Typeface tf = Utils.getAppTypeface(this.mContext);
		if (tf != null) {
			textView.setTypeface(tf);
		}
	}

	@Override
	public int getCount() {
		return this.mListData != null ? this.mListData.length : 0;
	}

	@Override
	public String getItem(int arg0) {
		// Returns null for a null array or for a position at or past the array length.
		return this.mListData != null && this.mListData.length > arg0 ? this.mListData[arg0] : null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		LinearLayout row = null;
		ViewHolder holder;

		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			row = (LinearLayout) inflater.inflate(R.layout.diet_list_item_adapter, null);

			holder = new ViewHolder();
			holder.itemText = (TextView) row.findViewById(R.id.diet_list_item_text);
			row.setTag(holder);

		} else {
			row = (LinearLayout) convertView;
			holder = (ViewHolder) row.getTag();
		}

		if (this.mListData.length > pos) {
			// The typeface is applied on every bind, not only at inflation. When Utils returns
			// null, the view keeps its current typeface.
			this.addTypefaceOnView(holder.itemText);
			holder.itemText.setText(this.mListData[pos]);
		}

		return row;
	}

	static class ViewHolder {
		TextView itemText;
	}

}
