/*
 * Shows forum threads as rows with a title, body and comment count, taken from a ForumModel list
 * that can be replaced. getItem and getItemId both return the position itself, so callers look
 * items up through getListData.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.garsalin.diets.view.R;
import com.belrino.model.ForumModel;

import java.util.List;

public class ForumAdapter extends BaseAdapter {
	
	private static final String TAG= "ForumAdapter";
	
	private Activity mContext;
	private List<ForumModel> mListData;
	
	public ForumAdapter(Activity context, List<ForumModel> listData) {
		this.mContext = context;
		this.mListData = listData;
	}
	
	public List<ForumModel> getListData()
    {
    	return this.mListData;
    }

	/**
	 * Only swaps the reference; the list redraws after the caller calls notifyDataSetChanged.
	 */
	public void setListData(List<ForumModel> listData)
    {
    	this.mListData = listData;
    }
	
	@Override
	public int getCount() {
		return this.mListData != null ? this.mListData.size() : 0;
	}

	@Override
	public Object getItem(int pos) {
		return pos;
	}

	@Override
	public long getItemId(int pos) {
		return pos;
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		View row = null;
		LayoutInflater inflater = mContext.getLayoutInflater();
		if (convertView == null) {
			row = inflater.inflate(R.layout.forum_row, parent, false);
		} else {
			row = convertView;
		}
		TextView title = (TextView) row.findViewById(R.id.forum_row_title);
		TextView body = (TextView) row.findViewById(R.id.forum_row_body);
		TextView comments = (TextView) row.findViewById(R.id.forum_row_followers);
		// A position past the end of the list leaves the row as it was.
		if (this.mListData.size() > pos) {
			ForumModel o = this.mListData.get(pos);
			title.setText(o.getTitle());
			body.setText(o.getBody());
			// A null count becomes blank text, so a recycled row does not keep the previous
			// thread's count.
			if (o.getTotalComments() != null) {
				comments.setText(o.getTotalComments());
			}
			else
			{
				comments.setText("");
			}
		}
		return row;
	}
}
