/*
 * Base for chart screens that supplies empty observer callbacks for subclasses to override and
 * makes the back key close the screen. It also offers a failure dialog whose Retry button sets
 * reTrying and calls loadChart, which subclasses replace with their own loading code. Shared time
 * spans and chart request fragments are kept here as constants.
 */
package com.garsalin.diets.view;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;
import android.view.KeyEvent;

import com.garsalin.diets.common.ObserverObject;

public class BaseChartActivity extends BaseActivity implements ObserverObject {
	
	private static final String TAG = "BaseChartActivity";
	
	public boolean reTrying = false;
	static final int DELAY = 200;
	
	/**
	 * Spans in milliseconds: 604,800,000 is 7 × 86,400,000, two and four weeks are 14 and 28 days,
	 * and the two- and six-month values are one sixth and one half of a 365-day year.
	 */
	static final long SEVEN_DAYS = 604800000;
	static final long TWO_WEEKS = 1209600000;
	static final long FOUR_WEEKS =2419200000L;
	static final long TWO_MONTHS =5256000000L;
	static final long SIX_MONTHS =15768000000L;
	
	public static final String CHARTS_BASE_URL = "http://chart.apis.google.com/chart?";
	
	public static final String CHART_3D_URL = "cht=p3";
	public static final String CHART_SIZE_URL = "chs=";
	
	public static final String COMMA = ",";
	
	@Override
	public void documentParsed() 
	{
		
	}

	@Override
	public void documentParsedError(Exception exception) 
	{
		
	}
	
	@Override
	public void handleInsertSuccessful() 
	{		
		
	}

	@Override
	public void handleInsertError() 
	{		
		
	}
	
	@Override
	public void handleDeleteSuccessful() 
	{		
		
	}

	@Override
	public void handleDeleteError() 
	{		
		
	}

	
	
	
	@Override
	public boolean onKeyDown(int key, KeyEvent event) 
	{
		Log.d(TAG, "onKeyDown");
		boolean exit = false;
		// Back finishes the screen and reports the key as handled; every other key goes to the
		// parent class.
		if (key == KeyEvent.KEYCODE_BACK)
		{
			Log.d(TAG, "back key pressed");
			
			finish();
			
			exit = true;
		}
		else
		{
			exit = super.onKeyDown(key, event);
		}
		
		return exit;
	}
	
	protected void showPageFailedToLoadMessage()
	{
		// Whether the dialog appears depends on LineChart's static flag, not on this instance, so
		// every subclass is gated by that one flag.
		if (LineChart.activityActive)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(R.string.failed_load));
			builder.setMessage(getString(R.string.chart_failed_load))
		           .setPositiveButton(getResources().getString(R.string.retry), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   Log.d(TAG, "retrying");
		            	   reTrying = true;
		        	       loadChart();
		               }
		           })
		           .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		               }
		           });
		    builder.show();
		}
	}

	public void loadChart() {

	}
	
	

}
