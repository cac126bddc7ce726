/*
 * Lists profile settings as rows, each pairing a label from the elements list with a value chosen
 * by a fixed position from 0 to 7. Values come from the ProfileModel singleton or from the weight
 * records, which are loaded once in the constructor. Rows therefore show the records as they stood
 * at construction. Weights are converted from kilograms to the profile's unit through
 * StaticPreferences, with roundLbs passed through to the conversion and the formatting. Each row's
 * background depends on whether it is the first row, the last row or one in between.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garsalin.diets.common.StaticPreferences;
import com.garsalin.diets.view.BaseActivity;
import com.garsalin.diets.view.R;
import com.belrino.model.ProfileModel;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

import java.util.List;

public class ProfileAdapter extends ArrayAdapter<String> {

	private Activity mContext;
	/**
	 * These views are looked up again on every getView call and are only meaningful during that
	 * call.
	 */
	private TextView rowTxt, rowData;
	private ImageView rowImage;
	private List<String> mAdapterList;
	private WeightRecordListModel weightRecords;
	private boolean roundLbs;

	public ProfileAdapter(Activity context, List<String> elements,
			boolean roundLbs) {
		super(context, R.layout.profile_row, elements);
		this.mContext = context;
		this.mAdapterList = elements;
		this.roundLbs = roundLbs;
		this.weightRecords = BaseActivity.getSerializedWeightRecords(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		if (convertView == null) {
			LayoutInflater inflater = mContext.getLayoutInflater();
			v = inflater.inflate(R.layout.profile_row, parent, false);

		}
		rowTxt = (TextView) v.findViewById(R.id.row_txt);
		rowData = (TextView) v.findViewById(R.id.row_data);
		rowImage = (ImageView) v.findViewById(R.id.row_image);

		// With 8 rows, position 0 gets the top background, 7 the bottom and 1 to 6 the middle;
		// with a single row, both flags are true and top wins because it is checked first.
		boolean top = position == 0 && getCount() > 0;
		boolean bottom = position == getCount() - 1 && getCount() > 0;

		RelativeLayout layout = (RelativeLayout) v
				.findViewById(R.id.profile_row);

		if (top) {
			layout.setBackgroundResource(R.drawable.row_gradient_top_selector);
		} else if (bottom) {
			layout.setBackgroundResource(R.drawable.row_gradient_bottom_selector);
		} else {
			layout.setBackgroundResource(R.drawable.row_gradient_selector);
		}

		// The order of the labels in elements must match these fixed positions; a position above 7
		// sets no value, so a reused row keeps its old one.
		switch (position) {

		case 0:
			rowData.setText(ProfileModel.getInstance().getAge() + " "
					+ mContext.getResources().getString(R.string.years));
			break;

		case 1:
			rowData.setText(ProfileModel.getInstance().getHeight());
			break;

		case 2:
			String unit = ProfileModel.getInstance().getWeightUnit();

			// Shows the latest recorded weight converted to the profile unit, or "-" when there
			// are no records.
			if (weightRecords != null && weightRecords.hasRecords()) {
				float cw = weightRecords.getLastWeightRecord().getWeight();
				cw = StaticPreferences.convertFromKg(unit, cw, mContext, roundLbs);
				rowData.setText(StaticPreferences.parseCovertedWeight(unit, cw, mContext, roundLbs));
			} else {
				rowData.setText("-");
			}

			break;

		case 3:
			String gUnit = ProfileModel.getInstance().getWeightUnit();
			// The goal weight is converted from kilograms the same way, with no check for an unset
			// value.
			float goalWeight = ProfileModel.getInstance().getGoalWeight();
			goalWeight = StaticPreferences.convertFromKg(gUnit, goalWeight, mContext, roundLbs);
			rowData.setText(StaticPreferences.parseCovertedWeight(gUnit, goalWeight, mContext, roundLbs));
			break;

		case 4:
			rowData.setText(ProfileModel.getInstance().getGender());
			break;

		case 5:
			rowData.setText(ProfileModel.getInstance().getActivity());
			break;

		case 6:
			rowData.setText(ProfileModel.getInstance().getFoodPreference());
			break;

		case 7:
			WeightRecordModel wl = null;
			if (weightRecords != null && weightRecords.hasRecords()) {
				wl = weightRecords.getLastWeightRecord();
			}
			// With no record, a weight of 0 is passed to getBMI together with the height from
			// StaticPreferences.
			float weight = 0;
			if (wl != null) {
				weight = wl.getWeight();
			}
			// Concatenating with "" turns getBMI's result into text.
			rowData.setText("" + StaticPreferences.getBMI(weight, StaticPreferences.getInstance().getHeight(mContext)));
			break;
		}
		rowImage.setImageResource(R.drawable.profile_arrow);
		rowTxt.setText(mAdapterList.get(position));
		return v;
	}
}
