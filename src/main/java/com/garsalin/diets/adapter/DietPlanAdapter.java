/*
 * Builds list rows for diet plans, each showing a bold name, a category and an image chosen from
 * the category text. The row count comes from the string list given to ArrayAdapter, but each
 * row's content comes from the parallel dietPlans list by position. dietPlans therefore needs at
 * least as many entries as data. The view fields are overwritten on every getView call and point
 * only at the last bound row.
 */
package com.garsalin.diets.adapter;

import android.app.Activity;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garsalin.diets.view.BaseActivity;
import com.garsalin.diets.view.R;
import com.belrino.model.DietPlanModel;
import com.belrino.model.FacesListModel;
import com.belrino.utils.Utils;

import java.util.List;

public class DietPlanAdapter extends ArrayAdapter<String> {
	Activity mContext;
	List<String> mListData;
	List<DietPlanModel> mDietPlans;
	TextView name;
	TextView category;
	ImageView categoryImage;
	DietPlanModel diet;

    FacesListModel facesModel;

    public void addTypefaceOnView(TextView textView) {
		Typeface tf = Utils.getAppTypeface(this.mContext);
		if (tf != null) {
			textView.setTypeface(tf);
		}
	}

    public void addTypefaceBoldOnView(TextView textView) {
        Typeface tf = Utils.getAppTypefaceBold(this.mContext);
        if (tf != null) {
            textView.setTypeface(tf);
        }
    }

	public DietPlanAdapter(final Activity context, final List<String> data, final List<DietPlanModel> dietPlans) {
		super(context, R.layout.diet_plan_row, data);
        this.facesModel = BaseActivity.getSavedFacesList(context);
		this.mContext = context;
		this.mListData = data;
		this.mDietPlans = dietPlans;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View row;

		if (convertView == null) {
			// Passing the parent with false takes layout params from the list without attaching
			// the row, because the list attaches it itself.
			row = this.mContext.getLayoutInflater().inflate(R.layout.diet_plan_row, parent, false);
		} else {
			row = convertView;
		}

		this.name = (TextView) row.findViewById(R.id.diet_name);
		this.category = (TextView) row.findViewById(R.id.diet_category);
        this.categoryImage = (ImageView) row.findViewById(R.id.diet_plan_row_category_image);

        this.addTypefaceBoldOnView(this.name);
        this.addTypefaceOnView(this.category);

		this.diet = this.mDietPlans.get(position);
		this.name.setText(this.diet.getName());
		this.category.setText(this.diet.getCategory());
        this.categoryImage.setImageResource(getCategoryGraphic(this.diet.getCategory()));

		return row;
	}

	@Override
	public int getCount() {
		return mListData != null ? mListData.size() : 0;
	}

    /**
     * Compares the category, ignoring case, with three localized strings and returns the drawable
     * of the first match. Any other text, such as an unknown category, gets the healthy graphic.
     * The category must not be null, since equalsIgnoreCase is called on it.
     */
    private int getCategoryGraphic(String category) {
        int ret = R.drawable.diet_plan_graphic_healthy;

        if (category.equalsIgnoreCase(this.mContext.getString(R.string.diet_plan_category_vegetarian)))
            ret = R.drawable.diet_plan_graphic_vegetarian;
        else if (category.equalsIgnoreCase(this.mContext.getString(R.string.diet_plan_category_pescetarian)))
            ret = R.drawable.diet_plan_graphic_pescetarian;
        else if (category.equalsIgnoreCase(this.mContext.getString(R.string.diet_plan_category_high_protein)))
            ret = R.drawable.diet_plan_graphic_protein;
        return ret;
    }
}
