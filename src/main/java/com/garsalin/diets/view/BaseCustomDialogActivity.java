/*
 * Base for dialog-style screens that resize a main layout when the orientation changes. A subclass
 * registers that layout with setMainLayout; onConfigurationChanged then reads the display width
 * and density through meassureScreen and sets the layout width through adjustScreenSize.
 */
package com.garsalin.diets.view;

import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class BaseCustomDialogActivity  extends BaseActivity
{
	
	private static final String TAG = "BaseCustomDialogActivity";
	
	/**
	 * Display width in pixels. It stays 0 until meassureScreen runs, so adjustScreenSize needs
	 * that call first, or the layout ends up 0 wide.
	 */
	private int mWidthPx = 0;
	private float mDisplayDensity;
	
	private RelativeLayout mMainLayout;
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	
	public void onConfigurationChanged(Configuration newConfig) 
	{
	    super.onConfigurationChanged(newConfig);
	    if(newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE){
	        // LANDSCAPE
	    	Log.d(TAG, "onConfigurationChanged: Landscape");
	    	meassureScreen(true);
	    	adjustScreenSize(true);
	    }else{
	        // PORTRAIT
	    	Log.d(TAG, "onConfigurationChanged: Portrait");
	    	meassureScreen(false);
	    	adjustScreenSize(false);
	    }
	}
	
	public void meassureScreen(boolean inLandscape)
	{	
		mDisplayDensity = this.getResources().getDisplayMetrics().density;
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		
		mWidthPx = displaymetrics.widthPixels;
		
		Log.d(TAG, "width " + mWidthPx);
		
	}
	
	public void adjustScreenSize(boolean inLandscape)
	{	
		// Nothing is resized until a subclass has set the main layout.
		if (mMainLayout != null)
		{
			// reduce main layout
			ViewGroup.LayoutParams params = mMainLayout.getLayoutParams();
			
			// On screens wider than 900 dp the width is fixed at 800 dp. Otherwise it is 95% of
			// the screen: 720 px gives 720 - 36 = 684.
			if (mWidthPx > 900 * mDisplayDensity)
			{
				Log.d(TAG, "big screen");
				// Converts 800 dp to pixels and rounds by adding 0.5 before the cast, so a density
				// of 2.0 gives 1600.
				params.width = (int) (800 * mDisplayDensity + 0.5f);
			}
			else
			{
				int newWidth = mWidthPx - mWidthPx/20; 
				params.width = newWidth;
			}
				
			mMainLayout.setLayoutParams(params);
			
		}


	}

	
	
	public RelativeLayout getMainLayout()
	{
		return mMainLayout;
	}


	public void setMainLayout(RelativeLayout mMainLayout)
	{
		this.mMainLayout = mMainLayout;
	}


	public float getDisplayDensity() {
		return mDisplayDensity;
	}
	
	

}
