/*
 * Menu screen for charts, where one button opens LineChart for the weight chart and the other
 * opens PyramidsActivity. Going home finishes this screen, and the options menu offers a single
 * home entry.
 */
package com.garsalin.diets.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;

public class ChartManagerView extends BaseActivity {
	
	private ImageView banner;
	private ImageButton lineChart;
	private ImageButton pieChart;
	
	
	private static final String TAG = "ChartManager";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Log.d(TAG, "onCreate");
		
		setContentView(R.layout.chart_manager);
		
		lineChart = (ImageButton)findViewById(R.id.weight_char_button);
		pieChart = (ImageButton)findViewById(R.id.pyramid_button);
		
		lineChart.setOnClickListener(mListener);
		pieChart.setOnClickListener(mListener);
		
	
	}
	
	@Override
	public void showHome() 
	{
		// Overrides the shared home action so it only closes this screen, returning to the screen
		// that opened it.
		finish();
				
	}
	
	
	private void prepareAd()
	{	
		// Math.random() is in [0, 1), so the product truncates to 0, 1 or 2; the value is only
		// logged here.
		int luckyNumber = (int)(Math.random() * 3);
		Log.d(TAG, luckyNumber + " lucky");
		
	}
	
	private void refreshAduru()
	{
		
	}
	
	private OnClickListener mListener = new OnClickListener()
	{
		public void onClick (View v)
		{
			if (v.getId() == R.id.weight_char_button)
			{
				launchWeightChart();				
			}
			else if (v.getId() ==R.id.pyramid_button)
			{
				launchPyramid();
			}
		}
	};
	
	/**
	 * Opens the URL with an ACTION_VIEW intent; if no activity can handle it, the exception is
	 * printed and this screen stays open.
	 */
	private void launchMarket(String url)
	{
		try
	    {
	        Uri uri = Uri.parse(url);
	        Intent searchIntent = new Intent(Intent.ACTION_VIEW);
	        searchIntent.setData(uri);
	        startActivity(searchIntent);
	    }catch (Exception ex)
	    {
	    	ex.printStackTrace();
	    }
	    return;	
	}
	
	private void launchPyramid()
	{
		Intent chartIntent = new Intent(this, PyramidsActivity.class);
		startActivity(chartIntent);
	}
	
	private void launchWeightChart()
	{
		Intent chartIntent = new Intent(this, LineChart.class);
		startActivity(chartIntent);
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
	    	
	     // Adds a single home item with id Menu.FIRST + 7 and returns true so the menu is shown.
	     menu.add(0, Menu.FIRST + 7, Menu.NONE, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_home);	
	     return true;
	 }
	
}
