package com.garsalin.diets.view;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsalin.diets.controller.DataBaseHelper;

/**
 * Nutrition facts of one food (EXTRAS_INFO) per serving: calories, carbohydrates, protein, fat,
 * sugar and fibre from the food table.
 */
public class NutritionInfo extends Activity {

	private static final String TAG = "NutritionInfo";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.nutrition_info);

		// Without an item, the header and values keep the texts of the layout.
		String item = getIntent().getStringExtra("EXTRAS_INFO");

		Log.d(TAG, String.valueOf(item));

		TextView header = (TextView) findViewById(R.id.header_txt);
		TextView serving = (TextView) findViewById(R.id.nutrition_serving);
		TextView calories = (TextView) findViewById(R.id.nutrition_calories);
		TextView carbs = (TextView) findViewById(R.id.nutrition_carbs);
		TextView protein = (TextView) findViewById(R.id.nutrition_protein);
		TextView fat = (TextView) findViewById(R.id.nutrition_fat);
		TextView sugar = (TextView) findViewById(R.id.nutrition_sugar);
		TextView fibre = (TextView) findViewById(R.id.nutrition_fibre);

		if (item != null) {
			header.setText(item);

			DataBaseHelper db = DataBaseHelper.getInstance(NutritionInfo.this);
			// Columns 0 to 5 are calories, carbohydrates, protein, fat, sugar and fibre; column 6
			// is the serving text.
			Cursor cursor = db.getCursorNutritionInfo(item);

			// A food missing from the table keeps the N/A texts of the layout.
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					calories.setText(format(cursor, 0, " kcal"));
					carbs.setText(format(cursor, 1, " g"));
					protein.setText(format(cursor, 2, " g"));
					fat.setText(format(cursor, 3, " g"));
					sugar.setText(format(cursor, 4, " g"));
					fibre.setText(format(cursor, 5, " g"));
					if (!cursor.isNull(6)) {
						serving.setText(cursor.getString(6));
					}
				}
				cursor.close();
			}
			// The helper is closed after the single read.
			db.close();
		}

		Button ok = (Button) findViewById(R.id.ok);
		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A null column shows "N/A".
	 */
	private String format(Cursor cursor, int column, String unit) {
		if (cursor.isNull(column)) {
			return "N/A";
		}
		double value = cursor.getDouble(column);
		// whole numbers without decimals, others with one
		if (value == Math.rint(value)) {
			return (long) value + unit;
		}
		// Example: 3.46 becomes "3.5 g". The decimal separator follows the default locale.
		return String.format("%.1f", value) + unit;
	}
}
