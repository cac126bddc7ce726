/*
 * Dialog-style screen for editing the user's height in the unit held by ProfileModel (meters,
 * centimeters or feet plus inches). onCreate shows either the single box or the feet and inch
 * boxes depending on that unit, or returns to MainMenuActivity when no unit is set. OK runs
 * commitChange, which converts the entry through convertToMeter, rejects results outside 0.6 to
 * 2.6 m, then saves meters through StaticPreferences and a display string into ProfileModel.
 * RESULT_OK is set only after a successful save; Cancel returns RESULT_CANCELED.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garsalin.diets.common.StaticPreferences;
import com.belrino.model.ProfileModel;

public class HeightBox extends Activity{

	private static final String TAG = "HeightBox";
	private TextView heightTxt;
	private EditText box;
	private Button ok;
	private Button cancel;
	private EditText feetBox;
	private EditText inchBox;
	/**
	 * True when the feet and inch boxes are shown; commitChange then accepts an empty main box.
	 */
	private boolean inFeetInches;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.height_box);

		heightTxt = (TextView)findViewById(R.id.height_txt);
		box = (EditText)findViewById(R.id.box_edit);
		feetBox = (EditText)findViewById(R.id.height_feet_box);
		inchBox = (EditText)findViewById(R.id.height_inch_box);
		ok = (Button)findViewById(R.id.box_ok);
		cancel = (Button)findViewById(R.id.box_cancel );
		inFeetInches = false;
		String unit = ProfileModel.getInstance().getHeightUnit();
		// Without a unit the screen cannot convert anything, so it clears back to the main menu
		// and finishes without attaching the button listeners.
		if (unit == null) {
			Intent intent = new Intent(HeightBox.this,MainMenuActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {
			if (unit.equalsIgnoreCase(getResources().getString(R.string.feet))) {
				LinearLayout l = (LinearLayout) findViewById(R.id.sum_height_feet);
				box.setVisibility(View.GONE);
				l.setVisibility(View.VISIBLE);
				inFeetInches = true;
			}
			// The unit is shown in brackets, and the stored height text from ProfileModel is shown
			// as-is.
			setViewTitle("Update you Height","("+unit+")"); 
			heightTxt.setText("Last recorded height "+ProfileModel.getInstance().getHeight());

			ok.setOnClickListener(mClickListener);
			cancel.setOnClickListener(mClickListener);
		}
	}

	private void setViewTitle(String title,String subTitle) {
		TextView mTitle = (TextView)findViewById(R.id.title);
		TextView mSubTitle = (TextView)findViewById(R.id.subtitle);

		mTitle.setText(title);
		mSubTitle.setText(subTitle);
	}



	/**
	 * Shared listener for both buttons, dispatching on the clicked view's id.
	 */
	private View.OnClickListener mClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.box_ok:
				commitChange();
				break;
			case R.id.box_cancel:
				setResult(RESULT_CANCELED);
				finish();
				break;
			}
		}
	};

	private void commitChange() {
		String valueh = box.getText().toString();
		try {
			// Example: with centimeters, "175" converts to 1.75 m and passes, while "30" converts
			// to 0.3 m and is rejected.
			if(valueh.length() > 0)	{   
				float h =  Float.parseFloat(valueh);
				h = convertToMeter(h);
				if (h == 0 || h > 2.6 || h < 0.6) {
					Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
					return;
				}
			} else {
				if (!inFeetInches) {
					Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
					return;
				} else {
					// The argument is not used in feet mode: convertToMeter reads the feet and
					// inch boxes, returning 0 when either is empty, which fails the check.
					float t = convertToMeter(1);
					if (t == 0 || t > 2.6 || t < 0.6) {
						Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
						return;
					}
				}
			}
		} catch(NumberFormatException ex ) { 
			ex.printStackTrace();
			Toast.makeText(this, getResources().getString(R.string.invalid_value), Toast.LENGTH_SHORT).show();
			return;
		}


		// The unit was non-null in onCreate, since the OK listener is only attached in that
		// branch.
		String unit = ProfileModel.getInstance().getHeightUnit();

		if (unit.equalsIgnoreCase(getResources().getString(R.string.meters))) {
			String value = box.getText().toString();
			float f = Float.parseFloat(value);
			StaticPreferences.getInstance().saveHeight(this, f);
			ProfileModel.getInstance().setHeight(StaticPreferences.roundToTwoDigits(f) +" m");
		} else if (unit.equalsIgnoreCase(getResources().getString(R.string.centimeter))) {
			String value = box.getText().toString();
			// Centimeters are saved as meters; the display value is scaled back and truncated, so
			// "175.6" saves 1.756 and shows "175 cm".
			float f = Float.parseFloat(value) / 100;
			StaticPreferences.getInstance().saveHeight(this, f);
			f *= 100;
			ProfileModel.getInstance().setHeight((int) f +" cm");
		} else {
			String ft = feetBox.getText().toString();
			String in = inchBox.getText().toString();
			int feet = Integer.parseInt(ft);
			int inch = Integer.parseInt(in);

			float f = StaticPreferences.convertFeetInchesToMeter(feet, inch);
			StaticPreferences.getInstance().saveHeight(this, f);
			// The display text joins feet and inches with an apostrophe, for example "5'10".
			ProfileModel.getInstance().setHeight(ft + "'" + inch);
		}

		setResult(RESULT_OK);
		finish();
	}

	/**
	 * Returns meters: values in meters pass through, centimeters are divided by 100, and any other
	 * unit ignores the argument and converts the feet and inch boxes instead.
	 */
	private float convertToMeter(float f) {
		String unit = ProfileModel.getInstance().getHeightUnit();

		if (!unit.equalsIgnoreCase(getResources().getString(R.string.meters))) {
			if (unit.equalsIgnoreCase(getResources().getString(R.string.centimeter))) {
				f = f / 100;
			} else {
				String ft = feetBox.getText().toString();
				String in = inchBox.getText().toString();
				if (ft.length() > 0 && in.length() > 0) {
					int feet = Integer.parseInt(ft);
					int inch = Integer.parseInt(in);

					f = StaticPreferences.convertFeetInchesToMeter(feet, inch);
					Log.d(TAG, "in meters " + f);
				} else {
					f = 0;
				}
			}
		}

		return f;
	}

}
