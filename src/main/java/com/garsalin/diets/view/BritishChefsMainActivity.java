/*
 * Shows a grid of chef entries loaded from a remote feed. onCreate shows a progress dialog and
 * hands the feed address and a BritishChefsParser to AppController, with this activity as the
 * callback target. handleFileParsed or handleFileParseError then closes the dialog, and on success
 * the grid is built from the list kept in AppSessionModel. Tapping an entry opens
 * BritishChefsWebView with that entry's website address.
 */
package com.garsalin.diets.view;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.garsalin.common.util.Logcat;
import com.garsalin.diets.adapter.BritishChefsAdapter;
import com.garsalin.diets.controller.AppController;
import com.belrino.controller.BritishChefsParser;
import com.belrino.model.AppSessionModel;
import com.belrino.model.BritishChefsModel;

public class BritishChefsMainActivity extends BaseActivity {

	
	public static final String TAG = "BritishChefsMainActivity";

	/**
	 * System property that, when set, replaces the feed address of the string british_chefs_feed.
	 * Runs and tests on this machine point it at a local server.
	 */
	public static final String FEED_PROPERTY = "british_chefs.feed";
	private GridView mGridview;
	private BritishChefsAdapter mAdapter;
		
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		Logcat.Log(TAG, "onCreate");
		hideApplicationTitle();
		setContentView(R.layout.british_chefs_main);	
		
		setupActionBar(-1, -1, -1);
		
		mGridview = (GridView)findViewById(R.id.bf_grid_list);
		
		LinearLayout headerMenuBtn = (LinearLayout)findViewById(R.id.dashboard_header_btn);
		
		headerMenuBtn.setOnClickListener(new OnClickListener(){
			public void onClick (View v)
			{
				finish();
			}
		});
		
		downloadFeed();
		
		trackPageView("/BritishChefsMainActivity");
		
	}
	
	protected void onActionHomePressed()
	{
		finish();
	}
	
	private void downloadFeed() 
	{
		Logcat.Log(TAG, "download...");
		showProgressDialog(getString(R.string.loading_recipes));
		// The system property, when set, takes precedence over the feed address in resources;
		// getProperty uses its second argument only when the property is absent.
		AppController.getController().performTransaction(this, this, System.getProperty(FEED_PROPERTY, getString(R.string.british_chefs_feed)), new BritishChefsParser());
	}
	
	private void initialiseView() 
	{
		
		// If the session holds no entries, no adapter is set and the grid stays empty.
		if (AppSessionModel.getInstance().hasBritishChefs())
		{
			mAdapter = new BritishChefsAdapter(this, AppSessionModel.getInstance().getBritishChefsList()); 	
			mGridview.setAdapter(mAdapter);

			mGridview.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> view, View convertView, int position, long id) {
					if (mAdapter != null)
					{
						// A position past the end of the list is ignored; each item is cast to
						// BritishChefsModel.
						if (mAdapter.getListData().size() > position)
						{
							BritishChefsModel model = (BritishChefsModel) mAdapter.getListData().get(position);
							Bundle bundle = new Bundle();
							bundle.putString("EXTRA_DATA", model.getWebsiteUrl());
							showActivity(BritishChefsWebView.class, bundle);
						}
					}	
				}
			});	
		}
		
	}
	

	@Override
	protected void onResume() {
		super.onResume();
		
	}
	
	@Override
    protected void onDestroy() { 
        super.onDestroy(); 
        
        if (mAdapter != null)
		{
			mAdapter.onDestroy();
		}
        
    }
	
	public void handleFileParsed(String url)
	{
		Logcat.LogInfo(TAG, "file parsed");
		dismissProgressDialog();
		// The adapter and grid are set up through runOnUiThread, so this callback can arrive on
		// any thread without the views being changed off the UI thread.
		runOnUiThread(new Runnable() {
			public void run() {	
				initialiseView();
			}
		});
	}
	
	public void handleFileParseError(String url, Exception exception)
	{
		Logcat.LogError(TAG, "file parse ERROR");
		// On a parse error only the dialog is closed; the grid stays empty and no message is
		// shown.
		dismissProgressDialog();
	}
	
}
