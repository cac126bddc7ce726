/*
 * Shows the user's body mass index on a small screen, computed from the newest saved weight record
 * and the stored height, with an OK button that closes it.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garsalin.diets.common.StaticPreferences;
import com.belrino.model.WeightRecordListModel;
import com.belrino.model.WeightRecordModel;

public class BMIView extends Activity {

	

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.bmi_table);
		
		TextView bmi = (TextView)findViewById(R.id.bmi_txt);
		
		Button ok = (Button)findViewById(R.id.bmi_ok);
		
		// load weight data
		WeightRecordListModel records = BaseActivity.getSerializedWeightRecords(this);
		
		WeightRecordModel record = null;
		
		if (records != null)
		{
			if (records.hasRecords())
			{
				record = records.getLastWeightRecord();
			}
		}
		
		// With no saved records or an empty list, the weight stays 0 and that value is still
		// passed to getBMI.
		float lastWeight = 0;
		String s_bmi = "";
		
		if (record != null)
		{
			lastWeight = record.getWeight();
		}
		
		// Appending an empty string turns the numeric result into text before it is shown after
		// the your_bmi_is label.
		s_bmi = StaticPreferences.getBMI(lastWeight, StaticPreferences.getInstance().getHeight(this))	+ "";
		bmi.setText(getResources().getString(R.string.your_bmi_is) + " " + s_bmi);
		
		ok.setOnClickListener(new Button.OnClickListener(){
			public void onClick (View v)
			{
				finish();
			}
		});
	
		
	}
	
	
	
}
