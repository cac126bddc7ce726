/*
 * Asks whether to change the current diet and returns the answer to the calling activity as a
 * result. Change returns RESULT_OK with CHANGE set to true. Keep stores the current time as the
 * timestamp in StaticPreferences and returns RESULT_OK with CHANGE set to false. Remind returns
 * RESULT_CANCELED, and every button then closes the screen.
 */
package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;

import com.garsalin.diets.common.StaticPreferences;

public class ChangeDietMessage extends Activity {


	
	/* GUI */
	private Button change;
	private Button keep;
	private Button remind;
	
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_diet_message);
		
		setTitle(getResources().getString(R.string.time_change_diet));
		
		change = (Button)findViewById(R.id.button_change);
		keep = (Button)findViewById(R.id.button_keep);
		remind = (Button)findViewById(R.id.button_remind);
		
		change.setOnClickListener(mClickListener);
		keep.setOnClickListener(mClickListener);
		remind.setOnClickListener(mClickListener);

	}


	
	
	/**
	 * Field initializers run before onCreate, so this listener already exists when the buttons are
	 * given it.
	 */
	private OnClickListener mClickListener = new OnClickListener()
	{
		public void onClick (View v)
		{
			if (v.getId()==R.id.button_change)
			{
				Intent ri = new Intent();
    	    	Bundle b = new Bundle();
    	    	b.putBoolean("CHANGE", true);
    	    	ri.putExtras(b);
    	    	setResult(RESULT_OK, ri);
			}
			else if (v.getId()==R.id.button_keep)
			{
				StaticPreferences.getInstance().setTimestamp(ChangeDietMessage.this, System.currentTimeMillis());
				Intent ri = new Intent();
    	    	Bundle b = new Bundle();
    	    	b.putBoolean("CHANGE", false);
    	    	ri.putExtras(b);
    	    	setResult(RESULT_OK, ri);
			}
			else
			{
				// Any view other than change or keep lands here, which in this layout is the
				// remind button.
				setResult(RESULT_CANCELED);

			}
			finish();
		}
	};

	
}
