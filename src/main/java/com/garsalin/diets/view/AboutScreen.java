/*
 * Builds an about screen that shows the app name with its version, turns three text views into
 * clickable email and web links, and wires buttons that close the screen, open store searches or
 * open a promo video in the browser. When the store flag in StaticConfig is set, the store-related
 * text and buttons are hidden. A page view is recorded once setup is done.
 */
package com.garsalin.diets.view;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garsalin.common.app_store.StaticConfig;

public class AboutScreen extends BaseActivity {

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The no-title feature must be requested before setContentView, because Android does not
		// accept window features once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.about);		
		LinearLayout marketBtn = (LinearLayout)findViewById(R.id.market_btn);
		Button ok = (Button)findViewById(R.id.ok);
		
		TextView aboutTxt = (TextView)findViewById(R.id.about_appname);
		
		aboutTxt.setText(getString(R.string.app_name) + " " + getString(R.string.version));
		
		
		TextView albertoEmail = (TextView)findViewById(R.id.email_link);
		TextView albertoBlog = (TextView)findViewById(R.id.blog_link);
		TextView designerLink = (TextView)findViewById(R.id.design_link);
		
		// LinkMovementMethod lets taps on the spans that Linkify adds below reach their links;
		// without it the text looks linked but does not react to touch.
		albertoEmail.setMovementMethod(LinkMovementMethod.getInstance());
		albertoBlog.setMovementMethod(LinkMovementMethod.getInstance());
		designerLink.setMovementMethod(LinkMovementMethod.getInstance());
		
		// link email account to default email provider
		Linkify.addLinks(albertoEmail, Linkify.EMAIL_ADDRESSES);
		Linkify.addLinks(albertoBlog, Linkify.WEB_URLS);
		Linkify.addLinks(designerLink, Linkify.WEB_URLS);
		
		
		LinearLayout moreApps = (LinearLayout)findViewById(R.id.more_apps_btn);
		LinearLayout playVideo = (LinearLayout)findViewById(R.id.video_btn_layout);
		
		ok.setOnClickListener(new OnClickListener()
		{
			public void onClick (View v)
			{
				finish();
			}
		});
		
		marketBtn.setOnClickListener(new OnClickListener()
		{
			public void onClick (View v)
			{
				searchMarket();	
			}
		});
		
		moreApps.setOnClickListener(new OnClickListener()
		{
			public void onClick (View v)
			{
				searchMoreApps();	
			}
		});
		
		playVideo.setOnClickListener(new OnClickListener()	{
			public void onClick (View v)
			{
				launchBrowser(getString(R.string.video_promo_url));	
			}			
		});
		
		// Hiding the label and both layouts removes the whole store section for this build flag.
		if (StaticConfig.isAmazon)
		{
			TextView marketTxt = (TextView)findViewById(R.id.market_txt);
			marketTxt.setVisibility(View.GONE);
			marketBtn.setVisibility(View.GONE);	
			moreApps.setVisibility(View.GONE);
		}
		
		

		MainMenuActivity.trackPageView("/AboutActivity");
	}
}
