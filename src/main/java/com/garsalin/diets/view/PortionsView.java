/*
 * Shows the portion details stored in the database for the food named in the "EXTRAS_INFO" extra,
 * or "N/A" when no name was sent or nothing was found; OK closes the screen.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.garsalin.diets.controller.DataBaseHelper;

public class PortionsView extends Activity {

	private static final String TAG = "PortionsView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.portions);

		TextView portion = (TextView) findViewById(R.id.portion_txt);
		Button ok = (Button) findViewById(R.id.ok);

		String item = getIntent().getStringExtra("EXTRAS_INFO");

		// String.valueOf logs "null" rather than throwing when no name was sent.
		Log.d(TAG, String.valueOf(item));

		if (item != null) {

			TextView header = (TextView) findViewById(R.id.header_txt);
			header.setText(item);

			String portions = DataBaseHelper.getInstance(PortionsView.this)
					.getPortionDetails(item);

			// A null or empty result both give "N/A".
			if (portions != null && portions.length() > 0)
				portion.setText(portions);

			else
				portion.setText("N/A");
		} else
			portion.setText("N/A");

		ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});

	}

}
