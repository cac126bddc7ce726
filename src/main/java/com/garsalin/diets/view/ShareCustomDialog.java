/*
 * Builds a grid of installed apps that accept a plain-text ACTION_SEND, leaves out those whose
 * application label fails filterOutApps, and hands the rest to ShareAdapter. Tapping a cell sends
 * a fixed subject and body from string resources straight to that activity, logs the choice and
 * records it with UsageTracker, while onActivityResult only logs the outcome.
 */
package com.garsalin.diets.view;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.garsalin.common.util.UsageTracker;
import com.garsalin.diets.adapter.ShareAdapter;
import com.belrino.utils.Logcat;

import java.util.ArrayList;
import java.util.List;

public class ShareCustomDialog extends BaseActivity {

	private static final String TAG = "ShareCustomDialog";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.share_custom_dialog);

		TextView title = (TextView) findViewById(R.id.share_custome_dialog_title);
		addTypefaceOnView(title);

		Intent sendIntent = new Intent(Intent.ACTION_SEND);
	    sendIntent.setType("text/plain");
	    
	    // The query uses the same action and type as the intent sent on tap, so every listed app
	    // can receive it.
	    final List<ResolveInfo> activities = getPackageManager().queryIntentActivities(sendIntent, 0);
	    
	    List<ResolveInfo> listData = new ArrayList();
	    
		for (ResolveInfo rInfo : activities) {
			// The test uses the owning application's label rather than the activity's, so all
			// share targets of one app are kept or dropped together.
			if (filterOutApps(rInfo.activityInfo.applicationInfo.loadLabel(getPackageManager()).toString())) {
				listData.add(rInfo);
			}
		}

		GridView listview = (GridView) findViewById(R.id.gridview);

		final ShareAdapter adapter = new ShareAdapter(this, listData);

		listview.setAdapter(adapter);

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Check the arrayAdapter contains the array position
		        if(position < adapter.getListData().size()) {
		            ResolveInfo info = adapter.getListData().get(position);
		            Intent intent = new Intent(Intent.ACTION_SEND);
		            // Naming the exact package and class delivers the intent to the chosen
		            // activity without the system chooser.
		            intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		            intent.setType("text/plain");
		            intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_custom_title));
		            intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_custom_body));
		            startActivityForResult(intent, 60);
		            Logcat.LogError(TAG, info.activityInfo.name + " selected");
		            UsageTracker.getInstance(ShareCustomDialog.this.getApplication()).trackEventAction("share_custom", "selection", info.activityInfo.name);
		        }
			}
		});
		UsageTracker.getInstance(this.getApplication()).trackPageView("share_custom");
	}
	
	/**
	 * Returns true to keep an app. The match is a case-sensitive substring test, so "Google Drive"
	 * is dropped but "wifi direct" is kept because it lacks the capital W.
	 */
	private boolean filterOutApps(String appName) {
		if(appName.contains("Bluetooth") || appName.contains("Wifi") || appName.contains("Drive") || appName.contains("Dropbox")) {
			return false;
		}else{
			return true;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logcat.LogError(TAG, "request: "+requestCode+" result: "+resultCode);
	}
}
