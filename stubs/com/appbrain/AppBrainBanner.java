/*
 * Stand-in for the AppBrain ad SDK's com.appbrain.AppBrainBanner (an ad service no registry serves). Own
 * code written from this app's callers: a banner view that, once an ad is requested, shows a plain
 * placeholder across its container.
 */
package com.appbrain;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

public class AppBrainBanner extends TextView {

	public AppBrainBanner(Context context) {
		super(context);
	}

	public void requestAd() {
		setText("Ad");
		setGravity(Gravity.CENTER);
		setTextColor(Color.DKGRAY);
		setBackgroundColor(Color.LTGRAY);
		setMinHeight((int) (50 * getResources().getDisplayMetrics().density));
		ViewGroup.LayoutParams params = getLayoutParams();
		if (params != null) {
			params.width = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(params);
		}
	}
}
