package com.garsalin.diets.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TwitterWebView extends Activity {

    private static final String TAG = "TwitterWebView";
    private LinearLayout progressArea;
    private WebView webview;
    /**
     * True from the start of a load until a page finishes or fails; onPageStarted shows the
     * progress area only when this is false.
     */
    private boolean isLoading;
    /**
     * Last URL that finished loading or was sent to the market; onPageStarted ignores a start
     * event for this same URL.
     */
    private String mLoadedUrl;

    private static final String URL = "http://app-news.example";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.twitter_webview);
        progressArea = (LinearLayout) findViewById(R.id.progress_bar);
        TextView topBarTxt = (TextView) findViewById(R.id.top_bar_txt);
        topBarTxt.setText(getString(R.string.app_name) + " ");
        webview = (WebView) findViewById(R.id.webview);
        webview.getSettings().setJavaScriptEnabled(true);
        webview.getSettings().setSupportZoom(true);
        webview.getSettings().setBuiltInZoomControls(true);
        webview.setWebViewClient(new WebViewClientHelper());
        ImageView logo = (ImageView) findViewById(R.id.title_bar_logo);
        logo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        LinearLayout playVideo = (LinearLayout) findViewById(R.id.video_btn_layout);
        playVideo.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                launchBrowser(getString(R.string.video_promo_url));
            }
        });
        loadWebPage();
        MainMenuActivity.trackPageView("/App News");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webview != null) {
            // Passing true also removes the WebView's cached files on disk, not just the in-memory
            // cache.
            webview.clearCache(true);
        }
    }

    private void loadWebPage() {
        // Set before the first load, so the first onPageStarted does not call showProgressBar
        // again.
        isLoading = true;
        webview.loadUrl(URL);
    }

    private void hideProgressBar() {
        // The visibility change is posted to the UI thread, while the flag below is cleared at
        // once on the calling thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressArea.setVisibility(View.GONE);
            }
        });
        isLoading = false;
    }

    private void showProgressBar() {
        isLoading = true;
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                progressArea.setVisibility(View.VISIBLE);
            }
        });
    }

    private void launchBrowser(String url) {
        Intent i = new Intent(Intent.ACTION_VIEW);
        // Nothing is launched for a null or empty URL.
        if (url != null && url.length() > 0) {
            i.setData(Uri.parse(url));
            startActivity(i);
        }
    }

    private class WebViewClientHelper extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps every followed link inside this
            // WebView instead of passing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Recorded so that a new start event for the page just shown is not treated as new
            // navigation.
            mLoadedUrl = url;
            hideProgressBar();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            Log.e(TAG, description);
            hideProgressBar();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
            // Skips the URL that last finished or was sent to the market, so the same link is not
            // sent again. The first branch needs the whole URL to match, ignoring case, while the
            // other two match any URL that contains the package name. Each of these branches
            // records the URL, opens the store entry through an ACTION_VIEW intent and calls
            // goBack so the view does not stay on the store link.
            if (mLoadedUrl == null || !mLoadedUrl.equalsIgnoreCase(url)) {
                // search on market
                if (url.equalsIgnoreCase("http://market.android.com/details?id=com.garsalin.diets.pro.view")) {
                    mLoadedUrl = url;
                    searchMarket();
                    if (webview != null) {
                        webview.goBack();
                    }
                } else if (url.contains("com.telsafen.diettwitter.activity")) {
                    mLoadedUrl = url;
                    searchMarket("market://details?id=com.telsafen.diettwitter.activity");
                    if (webview != null) {
                        webview.goBack();
                    }
                } else if (url.contains("com.garsalin.diets.view")) {
                    mLoadedUrl = url;
                    searchMarket("market://details?id=com.garsalin.diets.view");
                    if (webview != null) {
                        webview.goBack();
                    }
                } else {
                    // Ordinary pages show the progress area unless a load is already marked as in
                    // progress.
                    if (!isLoading) {
                        showProgressBar();
                    }
                }
            }
        }

    }

    /**
     * Opens a fixed market details URI; the overload below does the same for any URI it is given.
     */
    public void searchMarket() {
        String url = "market://details?id=com.garsalin.diets.pro.view";
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }

    public void searchMarket(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        startActivity(intent);
    }
}
