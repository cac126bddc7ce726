package com.garsalin.diets.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Shows a chef's website (EXTRA_DATA) in a WebView, with a progress bar while a page loads.
 */
public class BritishChefsWebView extends Activity {

	private static final String TAG = "BritishChefsWebView";

	private WebView webview;
	private View progress;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.british_chefs_webview);

		progress = findViewById(R.id.progress_bar);
		webview = (WebView) findViewById(R.id.webview);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setBuiltInZoomControls(true);
		webview.setWebViewClient(new ChefsWebViewClient());

		findViewById(R.id.dashboard_header_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		String url = getIntent().getStringExtra("EXTRA_DATA");
		Log.d(TAG, String.valueOf(url));
		// With no URL nothing loads, so onPageFinished never hides the progress bar. It is hidden
		// here instead.
		if (url != null && url.length() > 0) {
			webview.loadUrl(url);
		} else {
			progress.setVisibility(View.GONE);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// back walks the site's history before leaving the screen
		if (keyCode == KeyEvent.KEYCODE_BACK && webview != null && webview.canGoBack()) {
			webview.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webview != null) {
			// true also removes cached files on disk. The WebView cache is per application, so
			// this clears it for every WebView in the app.
			webview.clearCache(true);
		}
	}

	private class ChefsWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the link in this same WebView keeps browsing inside the screen. It also adds
			// the page to the history that back walks.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progress.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			Log.e(TAG, String.valueOf(description));
			// The bar is hidden on failure too, so it never stays up after a failed load.
			progress.setVisibility(View.GONE);
		}
	}
}
