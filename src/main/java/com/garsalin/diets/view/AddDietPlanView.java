/*
 * Presents a promotion screen for the custom diet editor, with a horizontal gallery of four remote
 * screenshots, an upgrade button and a cancel button. Tapping a screenshot rewrites its address to
 * a larger image and opens it full screen through ImageFullScreenView. Without an internet
 * connection a long toast warns that the screenshots cannot load, but the screen still opens.
 */
package com.garsalin.diets.view;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.Toast;

import com.telsafen.common.util.NetworkConnectionHelper;
import com.telsafen.common.widget.HorizontialListView;
import com.garsalin.diets.adapter.PhotoGalleryAdapter;

import java.util.ArrayList;
import java.util.List;

public class AddDietPlanView extends BaseActivity
{

	private static final String TAG = "AddDietPlanView";
	private HorizontialListView mGallery;
	private PhotoGalleryAdapter mAdapter;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		hideApplicationTitle();
		setContentView(R.layout.add_diet_plan);		
		hideActionBarHome();
		setHeaderText(getString(R.string.custom_diet_editor));		
		mGallery = (HorizontialListView)findViewById(R.id.screenshot_gallery);	
		
		Button upgradeBtn = (Button)findViewById(R.id.btn_upgrade);
		Button cancelBtn = (Button)findViewById(R.id.btn_cancel);
		
		
		upgradeBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				// Records the click under the add_diet label before the upgrade flow starts.
				trackActionSelected("Upgrade", "click", "add_diet", 0);	
				upgradeProVersion();	
			}			
		});
		
		cancelBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick(View v) {
				finish();	
			}			
		});
		
		
		initialiseGallery();
		
		if (!NetworkConnectionHelper.haveInternet(this))
		{
			showToastMessage(getString(R.string.screenshots_connection_error), Toast.LENGTH_LONG);
		}
		
		startGATracker(this);			
		trackPageView("/AddDietPlanView");
		
	}

	private void initialiseGallery()
	{
		
		List<String> fotos = new ArrayList<String>();
		
		fotos.add("http://app-site.example/android/images/medium/remote_screen1.jpg");
		fotos.add("http://app-site.example/android/images/medium/remote_screen2.jpg");
		fotos.add("http://app-site.example/android/images/medium/remote_screen3.jpg");
		fotos.add("http://app-site.example/android/images/medium/remote_screen4.jpg");
		
		// The third argument, false, is passed to PhotoGalleryAdapter as given; the same list is
		// read back through getListData when an item is tapped.
		mAdapter = new PhotoGalleryAdapter(this, fotos, false);
		
		mGallery.setAdapter(mAdapter);
		
		mGallery.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Log.d(TAG, "item click at position " + position);
		
				List<String> data = mAdapter.getListData();
				// Guards against a null list or a tap position past the end of the list, in which
				// case the tap does nothing.
				if (data != null && data.size() > position)
				{
					Bundle bundle = new Bundle();
					String url = replacePhoto(data.get(position));
					bundle.putString("EXTRAS_INFO", url);
					showActivity(ImageFullScreenView.class, bundle);
				}
				
			}
		});
		
		
	}
	
	/**
	 * Maps a gallery address to its full-size version by turning the first "medium" into "large"
	 * and the first ".jpg" into ".png", so "medium/remote_screen1.jpg" becomes
	 * "large/remote_screen1.png". A null url throws inside the try, the exception is printed, and
	 * null is returned.
	 */
	private String replacePhoto(String url)
	{
		String newUrl = null;
		
		try
		{
			if (url.contains("medium"))
			{
				newUrl = url.replaceFirst("medium", "large");
			}
			else
			{
				newUrl = url;
			}
			
			if (newUrl.contains(".jpg"))
			{
				newUrl = newUrl.replaceFirst(".jpg", ".png");
			}
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		
		return newUrl;
		
	}
	
	public void onDestroy()
	{
		super.onDestroy();
				
		// The adapter exists only after initialiseGallery has run in onCreate, so it is checked
		// before being released.
		if (mAdapter != null)
		{
			mAdapter.onDestroy();
		}
	
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, Menu.FIRST + 7, Menu.NONE, getString(R.string.menu_home)).setIcon(R.drawable.ic_menu_home);		
		return true;
	}
	
	
		
}
