/*
 * Lists share targets given as ResolveInfo entries, each row showing the owning app's label and
 * icon loaded through the PackageManager. Rows follow the ViewHolder pattern: views are looked up
 * and the app typeface is applied once when a row is inflated, and reused rows get their holder
 * back from the view tag.
 */
package com.garsalin.diets.adapter;

import android.content.Context;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.diets.view.R;
import com.belrino.utils.Utils;

import java.util.List;

public class ShareAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<ResolveInfo> mListData;
	private Context mContext;

	public ShareAdapter(Context c, List<ResolveInfo> listData) {
		mInflater = LayoutInflater.from(c);
		mListData = listData;
		mContext = c;
	}
	
	public List<ResolveInfo> getListData() {  
	    return mListData; 
	} 

	static class ViewHolder {
		TextView name;
		ImageView logo;
	}

	@Override
	public int getCount() {
		// The list is dereferenced without a null check, so the constructor must receive a
		// non-null list.
		return mListData.size();
	}

	@Override
	public Object getItem(int position) {
		// callers get the ResolveInfo through getListData().get(position).
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	private void addTypefaceOnView(TextView textView) {
		Typeface typeface = Utils.getAppTypeface(mContext);
		if (typeface != null && textView != null) {
			textView.setTypeface(typeface);
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			// Inflating with a null root means the layout params declared on the row's root
			// element are not applied.
			convertView = mInflater.inflate(R.layout.share_row, null);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.share_row_text);
			holder.logo = (ImageView) convertView.findViewById(R.id.share_row_icon);
			addTypefaceOnView(holder.name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (position < mListData.size()) {
			ResolveInfo r = mListData.get(position);
			// Label and icon belong to the application that owns the activity, not to the activity
			// entry itself.
			holder.name.setText(r.activityInfo.applicationInfo.loadLabel(
					mContext.getPackageManager()).toString());
			holder.logo.setImageDrawable(r.activityInfo.applicationInfo.loadIcon(mContext
					.getPackageManager()));
		}

		return convertView;
	}
}
